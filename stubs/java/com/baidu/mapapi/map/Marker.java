// Stand-in for the Baidu map SDK's Marker: a marker on the map, moved by the screens.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position;
    private volatile float rotate;
    private final int iconId;

    Marker(MarkerOptions options) {
        position = options.position;
        rotate = options.rotate;
        iconId = options.icon == null ? 0 : options.icon.resourceId;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    /** The drawable the marker shows (0 for the default pin). */
    public int getIconId() {
        return iconId;
    }
}
