// Stand-in for Google Maps' GroundOverlayOptions (com.google.android.gms.maps.model): an image laid
// on the ground, sized in metres.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng location;
    float widthMeters;
    float heightMeters;
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    float zIndex;

    /** zIndex */
    public GroundOverlayOptions a(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /**
     * Checks nothing; Google Maps throws on a null location or a negative width or height.
     */
    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.widthMeters = width;
        this.heightMeters = height;
        return this;
    }
}
