// Stand-in for the Google Maps SDK's Marker: keeps what it is given; draws nothing. Showing its info
// window runs the map's info-window adapter.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Marker {
    private final List<Marker> onMap;
    private final Consumer<Marker> infoWindowShower;
    private LatLng position;
    private String title;
    private String snippet;
    BitmapDescriptor icon;
    float alpha = 1.0f;
    float anchorU, anchorV;
    float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0.0f;
    float rotation;
    boolean flat;
    private boolean visible;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker: onMap holds the map's markers, infoWindowShower shows this one's window. */
    public Marker(MarkerOptions options, List<Marker> onMap, Consumer<Marker> infoWindowShower) {
        this.onMap = onMap;
        this.infoWindowShower = infoWindowShower;
        // A null position is kept as it is, while the SDK refuses a marker without a position with
        // IllegalArgumentException.
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        flat = options.flat;
        visible = options.visible;
        onMap.add(this);
    }

    public void remove() {
        infoWindowShown = false;
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    /** A marker off the map or hidden shows no window. */
    public void showInfoWindow() {
        if (!visible || !onMap.contains(this)) return;
        infoWindowShown = true;
        infoWindowShower.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
