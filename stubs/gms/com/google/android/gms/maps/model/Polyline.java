// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model): a line on the map,
// removable.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    final PolylineOptions options;
    private final Runnable onChange;
    boolean removed;

    Polyline(PolylineOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
