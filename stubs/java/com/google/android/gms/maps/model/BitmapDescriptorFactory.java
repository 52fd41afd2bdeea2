// Stand-in for Google Maps' BitmapDescriptorFactory: marker images from drawables.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The id is ignored here; Google Maps uses that drawable.
        return new BitmapDescriptor();
    }
}
