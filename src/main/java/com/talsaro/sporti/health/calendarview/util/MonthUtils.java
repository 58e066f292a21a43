/*
 * Both methods build a fresh Calendar set to the 1st of the asked month. They differ in month
 * base, so callers must convert.
 */
package com.talsaro.sporti.health.calendarview.util;

import java.util.Calendar;

/**
 * Month arithmetic for the calendar grids.
 */
public class MonthUtils {

    /**
     * Days in a month; month is 1-based.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first keeps the current time's fields out of the computation.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Leap years are handled, so year 2024, month 2 gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Cells before the 1st in a grid whose weeks start on Sunday; month is 0-based, as
     * Calendar.MONTH.
     */
    public static int getLeadingDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // A Sunday start gives 0 and a Saturday start gives 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
