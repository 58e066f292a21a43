/*
 * Reports events for one screen through EventReporter, all under event id 10164 with a distinct
 * second argument from 1 to 10 for each method. Every method passes 1 as the third argument except
 * reportOption, which passes 1 when hasOpt is true and 2 when it is false.
 */
package com.talsaro.sporti.statistics;

import com.talsaro.sport.health.base.report.EventReporter;

public class StatsReporter {
    public static void reportTargetClick() {
        EventReporter.reportEvent(10164, 1, 1, null);
    }

    public static void reportWorldRankClick() {
        EventReporter.reportEvent(10164, 2, 1, null);
    }

    public static void reportNearbyClick() {
        EventReporter.reportEvent(10164, 3, 1, null);
    }

    public static void reportOption(boolean hasOpt) {
        EventReporter.reportEvent(10164, 4, (hasOpt ? 1 : 2), null);
    }

    public static void reportShareResult() {
        EventReporter.reportEvent(10164, 5, 1, null);
    }

    public static void reportRuleClick() {
        EventReporter.reportEvent(10164, 6, 1, null);
    }

    public static void reportYesterdayClick() {
        EventReporter.reportEvent(10164, 7, 1, null);
    }

    public static void reportLikeClick() {
        EventReporter.reportEvent(10164, 8, 1, null);
    }

    public static void reportRefreshShown() {
        EventReporter.reportEvent(10164, 9, 1, null);
    }

    public static void reportAvatarClick() {
        EventReporter.reportEvent(10164, 10, 1, null);
    }
}
