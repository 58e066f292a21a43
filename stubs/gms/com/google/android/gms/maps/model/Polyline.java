// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model): a line on the map,
// removable.
package com.google.android.gms.maps.model;

public final class Polyline {
    final PolylineOptions options;
    private final Runnable onChange;
    boolean removed;

    Polyline(PolylineOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
