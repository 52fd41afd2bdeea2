// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps runs only inside Google Play
// services): told when the map of a SupportMapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
