// Stand-in for Google Maps' Marker: a marker on the map, moved by the screens.
package com.google.android.gms.maps.model;

public final class Marker {
    private volatile LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Ignored here; Google Maps turns the marker.
     */
    public void setRotation(float rotation) {
    }
}
