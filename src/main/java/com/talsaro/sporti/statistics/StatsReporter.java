package com.talsaro.sporti.statistics;

import com.talsaro.sport.health.base.report.EventReporter;

public class StatsReporter {
    public static void report1() {
        EventReporter.reportEvent(10164, 1, 1, null);
    }

    public static void report2() {
        EventReporter.reportEvent(10164, 2, 1, null);
    }

    public static void report3() {
        EventReporter.reportEvent(10164, 3, 1, null);
    }

    public static void reportOption(boolean hasOpt) {
        EventReporter.reportEvent(10164, 4, (hasOpt ? 1 : 2), null);
    }

    public static void report5() {
        EventReporter.reportEvent(10164, 5, 1, null);
    }

    public static void report6() {
        EventReporter.reportEvent(10164, 6, 1, null);
    }

    public static void report7() {
        EventReporter.reportEvent(10164, 7, 1, null);
    }

    public static void report8() {
        EventReporter.reportEvent(10164, 8, 1, null);
    }

    public static void report9() {
        EventReporter.reportEvent(10164, 9, 1, null);
    }

    public static void report10() {
        EventReporter.reportEvent(10164, 10, 1, null);
    }
}
