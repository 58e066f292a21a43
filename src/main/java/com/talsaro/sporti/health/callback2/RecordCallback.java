package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.model.HealthReport;

/**
 * Called once per single report that was saved or deleted.
 */
public interface RecordCallback {
    void onRecordSaved(HealthReport health);
    void onRecordDeleted(HealthReport health);
}
