package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.data2.HealthMetric;

public interface TrendCallback {
    /**
     * Sets the time and metric to show and switches to day mode, without reloading.
     */
    void setDateAndMetric(long ts, HealthMetric metric);
}
