/*
 * Contract for starting the home screen's summary request and for cancelling it.
 */
package com.talsaro.sporti.health.contract;

public interface HealthHomePresenter {
    void loadHomepage();

    void cancelLoading();
}
