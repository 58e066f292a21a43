/*
 * Builds the day grid for a month view and converts between year/month/day int arrays, dotted date
 * strings and epoch milliseconds. buildMonthDays pads the month with trailing days of the previous
 * month and leading days of the next, so the grid fills whole weeks. It gets the row count from
 * getWeekRows and makes each cell with createDay. Month numbers here run 1 to 12, and toMillis
 * subtracts 1 for Calendar's zero-based months.
 */
package com.talsaro.sporti.fitness.widget.fitnesscalendarview.dateutil;

import android.text.TextUtils;

import com.talsaro.sporti.fitness.widget.fitnesscalendarview.CalendarDay;
import com.talsaro.sporti.health.calendarview.util.MonthUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarUtils {

    /**
     * build months day
     *
     * @param year
     * @param month
     * @return
     */
    public static List<CalendarDay> buildMonthDays(int year, int month,Map<String,String> hasMap) {
        List<CalendarDay> days = new ArrayList<>();
        // 补齐月初所需天数
        int startSkip = MonthUtils.getLeadingDays(year, month - 1);
        int preYear = month == 1 ? year - 1 : year;
        int preMonth = month == 1 ? 12 : month - 1;
        int preDays = MonthUtils.getDaysInMonth(preYear, preMonth);
        int lastYear = month == 12 ? year + 1 : year;
        int lastMonth = month == 12 ? 1 : month + 1;
        int curDays = MonthUtils.getDaysInMonth(year, month);
        //添加月初时间
        for (int i = 0; i < startSkip; i++) {
            // Takes the last startSkip days of the previous month in order. With preDays 30 and
            // startSkip 3 this adds days 28, 29 and 30, each typed 0.
            days.add(createDay(preYear, preMonth, preDays - startSkip + 1 + i, 0,hasMap));
        }
        //添加正常时间
        for (int i = 0; i < curDays; i++) {
            days.add(createDay(year, month, 1 + i, 1,hasMap));
        }
        //添加月末事件，补齐月末天数
        int addDays = getWeekRows(year, month) * 7 - curDays - startSkip;
        for (int i = 0; i < addDays; i++) {
            days.add(createDay(lastYear, lastMonth, 1 + i, 2,hasMap));
        }
        return days;
    }

    /**
     * Only date and type are set. In buildMonthDays, type is 0 for the previous month, 1 for the
     * shown month and 2 for the next month.
     */
    private static CalendarDay createDay(int year,int month,int dayOfMonth,int type,Map<String,String> hasMap){
        CalendarDay calendarDay = new CalendarDay();
        calendarDay.setDate(year,month,dayOfMonth);
        calendarDay.setType(type);
        return calendarDay;
    }
    public static CalendarDay newDay(int year,int month,int dayOfMonth){
        return createDay(year,month,dayOfMonth,1,null);
    }

    /**
     * get current month's rows, never fewer than 5
     *
     * @param year
     * @param month
     * @return
     */
    public static int getWeekRows(int year, int month) {
        int days = MonthUtils.getLeadingDays(year, month - 1) + MonthUtils.getDaysInMonth(year, month);
        // Rounds the cell count up to whole weeks. 28 cells give 4 rows, which is lifted to 5, and
        // 36 cells give 6.
        return (days % 7 == 0 ? days / 7 : days / 7 + 1) == 4 ? 5 : (days % 7 == 0 ? days / 7 : days / 7 + 1);
    }


    /**
     * Splits the offset into whole years and leftover months. Example: an offset of 14 from month
     * 11 adds 1 year, then month 13 wraps to 1 and adds one more year.
     */
    public static int[] addMonths(int monthOffset, int year, int month) {
        int newYear = year + monthOffset / 12;
        int newMonth = month + monthOffset % 12;
        if (newMonth > 12) {
            newMonth = newMonth % 12;
            newYear += 1;
        }
        return new int[]{newYear, newMonth};
    }

    /**
     * Splits on literal dots and parses each part, so three parts give a three-int array and two
     * parts give two. Null or empty input gives null, and a non-numeric part throws
     * NumberFormatException.
     */
    public static int[] parseDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            String[] temp = date.split("\\.");
            int[] parsed = new int[temp.length];
            for (int i = 0; i < temp.length; i++) {
                parsed[i] = Integer.valueOf(temp[i]);
            }
            return parsed;
        }
        return null;
    }


    public static long toMillis(int[] date) {
        // A two-element array stands for a whole month and maps to its first day.
        int day = date.length == 2 ? 1 : date[2];
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, at midnight, so one date always gives one time.
        calendar.clear();
        calendar.set(date[0], date[1] - 1, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Formats in the default time zone, then parses the text back, so the result is {year, month
     * 1-12, day}.
     */
    public static int[] toDateArray(long dateInMillis) {
        int[] temp = new int[3];
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        String[] splits = f.format(new Date(dateInMillis)).split("/");
        if (splits.length >= 3) {
            temp[0] = Integer.valueOf(splits[0]);
            temp[1] = Integer.valueOf(splits[1]);
            temp[2] = Integer.valueOf(splits[2]);
        }
        return temp;
    }

    /**
     * get month between
     */
    public static int monthsBetween(int startYear, int startMonth, int endYear, int endMonth) {
        // Positive when the start month is later than the end month. A start two months after the
        // end gives 2.
        return ((startYear - endYear) * 12) + startMonth - endMonth;
    }

}
