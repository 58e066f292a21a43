/*
 * Presents a loader's mode, time and records as a DataSource while reporting its own fixed metric.
 * Several views can share one loader's data under different categories.
 */
package com.talsaro.sporti.health.data;

import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.callback2.DataSource;
import com.talsaro.sporti.health.data2.HealthMetric;

import java.util.List;

public class HealthDataWrapper implements DataSource {

    private HealthDataLoader loader;
    private HealthMetric category;

    public HealthDataWrapper(HealthDataLoader loader, HealthMetric category){
        this.loader = loader;
        this.category = category;
    }

    @Override
    public int getMode() {
        return loader.getMode();
    }

    @Override
    public long getTime() {
        return loader.getTime();
    }

    @Override
    public List<HealthReport> getRecords() {
        // Returns the loader's own list, which each reload refills in place, so this wrapper never
        // holds a separate copy.
        return loader.getRecords();
    }

    @Override
    public HealthMetric getCategory() {
        return category;
    }
}
