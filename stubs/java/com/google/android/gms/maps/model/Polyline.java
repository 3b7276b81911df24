// Stand-in for Google Maps' Polyline (the map renderer needs Google Play services, not here): a line kept on the map until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final List<Polyline> shownOn;

    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.shownOn = shownOn;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
