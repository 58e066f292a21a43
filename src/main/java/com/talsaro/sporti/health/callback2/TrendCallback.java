package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.data2.HealthMetric;

public interface TrendCallback {
    /**
     * Delivers a timestamp together with the metric it belongs to.
     */
    void onRecordsLoaded(long ts, HealthMetric metric);
}
