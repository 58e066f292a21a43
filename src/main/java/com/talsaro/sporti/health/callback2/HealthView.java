package com.talsaro.sporti.health.callback2;

import android.app.Activity;

/**
 * Display operations for a health screen. showMessageRes takes a string resource id.
 */
public interface HealthView {
    void showLoading();

    void hideLoading();

    void showEmpty();
    void showContent();
    void showError(String message);
    void showMessage(String message);
    void showMessageRes(int resid);

    void clearData();

    void showDialog();

    void setTitle2(String title2);
    void setValue(String value);
    void setStatus(String status);
    void setUnit(String unit);
    Activity getActivity();
}
