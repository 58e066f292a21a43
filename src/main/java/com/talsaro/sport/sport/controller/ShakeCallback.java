/*
 * Receives a notification each time ShakeDetector confirms a shake.
 */
package com.talsaro.sport.sport.controller;

public interface ShakeCallback {

    void onShake();
}
