// Stand-in for Google Maps' GoogleMapOptions (com.google.android.gms.maps): map type and UI
// toggles a MapView starts with.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * MapView reads only mapType, so lite mode, zoom controls and compass have no effect here,
     * unlike the real map.
     */
    boolean liteMode;
    boolean zoomControls = true;
    boolean compass = true;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    /** compassEnabled */
    public GoogleMapOptions d(boolean enabled) {
        compass = enabled;
        return this;
    }

    /** liteMode */
    public GoogleMapOptions g(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    /** zoomControlsEnabled */
    public GoogleMapOptions h(boolean enabled) {
        zoomControls = enabled;
        return this;
    }
}
