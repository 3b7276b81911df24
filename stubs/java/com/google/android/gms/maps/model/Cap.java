// Stand-in for Google Maps' Cap (the map renderer needs Google Play services, not here): how a line ends.
package com.google.android.gms.maps.model;

public class Cap {
}
