/*
 * Sends fixed ad events through EventReporter, one static method per event; each passes event id
 * 10166 with its own second code and a count of 1.
 */
package com.talsaro.sporti.ads;

import com.talsaro.sport.health.base.report.EventReporter;

public class AdTaskReporter {

    public static void reportRewardedEarned() {
        EventReporter.reportEvent(10166, 10, 1, null);
    }
    public static void reportRewardedClosed() {
        EventReporter.reportEvent(10166, 9, 1, null);
    }
    public static void reportInterstitialClosed() {
        EventReporter.reportEvent(10166, 5, 1, null);
    }
}
