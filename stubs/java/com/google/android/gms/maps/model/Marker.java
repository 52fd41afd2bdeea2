// Stand-in for Google Maps' Marker: a marker on the map, moved by the screens.
package com.google.android.gms.maps.model;

public final class Marker {
    private volatile LatLng position;
    private volatile float rotation;
    private final int iconId;

    public Marker(MarkerOptions options) {
        position = options.position;
        rotation = options.rotation;
        iconId = options.icon == null ? 0 : options.icon.resourceId;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** The drawable the marker shows (0 for the default pin). */
    public int getIconId() {
        return iconId;
    }
}
