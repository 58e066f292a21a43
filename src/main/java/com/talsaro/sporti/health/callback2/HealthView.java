package com.talsaro.sporti.health.callback2;

import android.app.Activity;

/**
 * Display operations for a health screen. addPulsePoint takes one pulse sample value.
 */
public interface HealthView {
    void startProgress();

    void resetProgress();

    void showEmpty();
    void clearPulse();
    void showBloodViscosity(String value);
    void showHeartRate(String value);
    void addPulsePoint(int value);

    void clearData();

    void closePage();

    void showHeadMessage(String message);
    void showDiastolic(String value);
    void showSystolic(String value);
    void showBloodOxygen(String value);
    Activity getActivity();
}
