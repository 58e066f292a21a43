/*
 * Contract for loading the history screen's list of months and the records of one month.
 */
package com.talsaro.sporti.health.contract;

public interface HealthHistoryPresenter {

    void loadHistory();

    void loadMonth(long timestamp);
}
