/*
 * Process-wide singleton, created lazily by getInstance, that holds one enabled flag. The flag is
 * false until setEnabled changes it. RecordHolder wraps a single report passed in at construction.
 */
package com.talsaro.sporti.health.data;

import com.talsaro.sporti.health.model.HealthReport;

public class SyncStateHolder {

    private static SyncStateHolder instance;
    private boolean enabled;

    private SyncStateHolder(){

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static SyncStateHolder getInstance(){
        if (instance == null){
            instance = new SyncStateHolder();
        }
        return instance;
    }

    public static class RecordHolder{
        private HealthReport report;

        public RecordHolder(HealthReport report){
            this.report = report;
        }

    }
}
