package com.talsaro.sporti.health.contract;

import com.talsaro.sporti.health.model.HealthReport;

/**
 * Receives one health item's name, index and value, plus the report it belongs to.
 */
public interface HealthDetailCallback {
    void onHealthItem(String name, int index, String value, HealthReport detail);
}
