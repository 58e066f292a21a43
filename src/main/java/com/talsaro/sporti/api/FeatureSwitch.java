/*
 * Reports a feature flag that is always off, since isEnabled returns a constant false.
 */
package com.talsaro.sporti.api;

public class FeatureSwitch {
    public static boolean isEnabled() {
        return false;
    }
}
