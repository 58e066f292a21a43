// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker on the map that
// can move and hide.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;
    private final Runnable onChange;
    boolean visible = true;

    Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        onChange.run();
    }

    /** setVisible */
    public void a(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

}
