// Stand-in for the Google Maps SDK's Polyline: keeps its points and style; draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private List<LatLng> points;
    final float width;
    final int color;

    /** Made by GoogleMap.addPolyline: onMap holds the map's lines. */
    public Polyline(PolylineOptions options, List<Polyline> onMap) {
        this.onMap = onMap;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        onMap.add(this);
    }

    /** A copy: changes to it reach the line only through setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        onMap.remove(this);
    }
}
