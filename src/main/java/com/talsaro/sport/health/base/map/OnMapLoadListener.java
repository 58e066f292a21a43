/*
 * Single no-argument callback that YDMapView keeps in a protected field for its map
 * implementations.
 */
package com.talsaro.sport.health.base.map;

public interface OnMapLoadListener {

    void onMapLoaded();
}
