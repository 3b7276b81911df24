// Stand-in for Google Maps' PolylineOptions (the map renderer needs Google Play services, not here): what a line is made from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;
    private Cap startCap;
    private Cap endCap;
    private int jointType;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * The caps and joint type are kept but never reach the Polyline, while the real map draws
     * them.
     */
    public PolylineOptions startCap(Cap cap) {
        this.startCap = cap;
        return this;
    }

    public PolylineOptions endCap(Cap cap) {
        this.endCap = cap;
        return this;
    }

    public PolylineOptions jointType(int jointType) {
        this.jointType = jointType;
        return this;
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
