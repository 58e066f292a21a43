/*
 * Formats a second count either as minutes with ' and '' marks, e.g. 125 gives 2'05'', or as
 * zero-padded hours:minutes:seconds, e.g. 3725 gives 01:02:05.
 */
package com.talsaro.sport.health.util;

/**
 * Desc: Time formatter
 */
public class TimeFormatter {

    public static String formatMinutesSeconds(long seconds) {
        return String.format("%1$d\'%2$02d\'\'", seconds / 60, seconds % 60);
    }

    public static String formatHoursMinutesSeconds(long seconds) {
        return String.format("%1$02d:%2$02d:%3$02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
