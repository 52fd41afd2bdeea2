// Stand-in for the Baidu map SDK's Marker: a marker on the map, moved by the screens.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position;

    Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Ignored here; the Baidu SDK turns the marker's icon.
     */
    public void setRotate(float rotate) {
    }
}
