package com.talsaro.sporti.health.callback2;

import com.talsaro.sporti.health.model.HealthReport;

/**
 * Receives a home-page report: onNewUserInfo when the user has no health data yet,
 * onUserHealthInfo otherwise.
 */
public interface RecordCallback {
    void onNewUserInfo(HealthReport health);
    void onUserHealthInfo(HealthReport health);
}
