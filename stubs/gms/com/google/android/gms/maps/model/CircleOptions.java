// Stand-in for Google Maps' CircleOptions (com.google.android.gms.maps.model): a circle of a
// radius in metres around a point.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radiusMeters) {
        this.radius = radiusMeters;
        return this;
    }

    /** strokeWidth (px) */
    public CircleOptions a(float width) {
        this.strokeWidth = width;
        return this;
    }

    /** fillColor */
    public CircleOptions a(int color) {
        this.fillColor = color;
        return this;
    }
}
