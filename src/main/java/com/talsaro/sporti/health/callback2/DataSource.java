package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.model.HealthReport;

import java.util.List;

/**
 * Read access to loaded reports, their count, a summary metric and a duration.
 */
public interface DataSource {
    List<HealthReport> getRecords();
    HealthMetric getSummary();
    int getCount();

    long getDuration();
}
