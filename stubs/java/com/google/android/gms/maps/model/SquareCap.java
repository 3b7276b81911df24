// Stand-in for Google Maps' SquareCap (the map renderer needs Google Play services, not here): a square line end.
package com.google.android.gms.maps.model;

public final class SquareCap extends Cap {
}
