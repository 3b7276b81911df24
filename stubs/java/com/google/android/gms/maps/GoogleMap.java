// Stand-in for Google Maps' GoogleMap (the map renderer needs Google Play services, not here): keeps the markers, lines and camera target, drawing nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Only the target is kept; unlike the real map, nothing on screen moves.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /** Nothing is drawn here, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** What the map shows now (readers of the stand-in: code and tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
