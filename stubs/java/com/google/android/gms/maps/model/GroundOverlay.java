// Stand-in for the Google Maps SDK's GroundOverlay: an image laid on the map; keeps its width and
// transparency; draws nothing. The code names the type and sizes one, but adds none to the map.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private float width;
    private float transparency;
    private boolean removed;

    private GroundOverlay() {
    }

    public void setDimensions(float width) {
        this.width = width;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void remove() {
        removed = true;
    }
}
