/*
 * Callback for integer status events and for each new track point.
 */
package com.talsaro.sport.health.base.location;

import com.talsaro.sport.health.base.entity.run.track.TrackPoint;

public interface HealthStatusListener {
    void onStatusChanged(int event);
    void onLocationChanged(TrackPoint trackPoint);
}
