package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.model.RecordInfo;

import java.util.List;

public interface DataCallback {
    void onSummaryLoaded(RecordInfo recordInfo);
    void onRecordsLoaded(List<HealthReport> reports);
    /**
     * Receives one report timestamp per month that has reports, newest first.
     */
    void onMonthsLoaded(List<Long> monthTimestamps);
}
