// Stand-in for Google Maps' PolylineOptions (com.google.android.gms.maps.model): the points,
// width, colour and stacking of a line.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = Color.BLACK;
    float zIndex;
    boolean geodesic;

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    /** width (px) */
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    /** color */
    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    /** geodesic */
    public PolylineOptions a(boolean geodesic) {
        // Stored only; lines are drawn straight on screen, not as the great-circle arcs the real
        // geodesic option gives.
        this.geodesic = geodesic;
        return this;
    }

    /** zIndex */
    public PolylineOptions b(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

}
