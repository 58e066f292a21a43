// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): where a marker
// sits, its image, anchor and title.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    String title;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** flat */
    public MarkerOptions a(boolean flat) {
        this.flat = flat;
        return this;
    }

    /** anchor(u, v) */
    public MarkerOptions a(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** title */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }
}
