/*
 * Declares a callback that receives one GeoPoint for each onData call.
 */
package com.talsaro.sport.sport.run.outer.listener;

import com.talsaro.sport.health.base.geo.GeoPoint;

public interface RunDataListener {
    void onData(GeoPoint geoPoint);
}
