// Stand-in for the Google Maps SDK's Circle: keeps its centre, radius and colours; draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> onMap;
    final LatLng center;
    final double radius;
    final int strokeColor;
    final int fillColor;

    /** Made by GoogleMap.addCircle: onMap holds the map's circles. */
    public Circle(CircleOptions options, List<Circle> onMap) {
        this.onMap = onMap;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        onMap.add(this);
    }

    public void remove() {
        onMap.remove(this);
    }
}
