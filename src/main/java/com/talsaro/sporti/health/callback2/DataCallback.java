package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.model.RecordInfo;

import java.util.List;

public interface DataCallback {
    void onSummaryLoaded(RecordInfo recordInfo);
    void onRecordsLoaded(List<HealthReport> reports);
    /**
     * Deleted records are identified only by their timestamps.
     */
    void onRecordsDeleted(List<Long> deletedTS);
}
