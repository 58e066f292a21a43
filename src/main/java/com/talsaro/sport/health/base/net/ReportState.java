/*
 * Process-wide mutable reporting flags; reset restores enabled to true and lastTimestamp to 0.
 */
package com.talsaro.sport.health.base.net;

public class ReportState {
    public static boolean enabled = true;
    public static long lastTimestamp = 0;

    public static void reset() {
        enabled = true;
        lastTimestamp = 0;
    }
}
