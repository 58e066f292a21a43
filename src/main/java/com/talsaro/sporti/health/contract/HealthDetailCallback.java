package com.talsaro.sporti.health.contract;

import com.talsaro.sporti.health.model.HealthReport;

/**
 * Posts the user's feedback on a report.
 */
public interface HealthDetailCallback {
    void submitFeedback(String reportId, int result, String content, HealthReport report);
}
