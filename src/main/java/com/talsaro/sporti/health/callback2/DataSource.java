package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.model.HealthReport;

import java.util.List;

/**
 * Read access to loaded reports, their metric, and the mode and reference time they were loaded for.
 */
public interface DataSource {
    List<HealthReport> getRecords();
    HealthMetric getCategory();
    int getMode();

    long getTime();
}
