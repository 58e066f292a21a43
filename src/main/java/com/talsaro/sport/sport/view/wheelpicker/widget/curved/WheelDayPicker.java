/*
 * Fills the wheel with the day numbers of a given month, starting with the device's current month,
 * and selects a day by its 1-based number.
 */
package com.talsaro.sport.sport.view.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;

import com.talsaro.sport.sport.view.wheelpicker.view.WheelCurvedPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A wheel of the days of one month: 1 to 28, 29, 30 or 31.
 */
public class WheelDayPicker extends WheelCurvedPicker {

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month that
        // setYearAndMonth takes.
        setYearAndMonth(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /** month is 1 for January; the selected day stays, cut to the month's last day. */
    public void setYearAndMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the set year and month decide the day
        // count; e.g. February of a leap year gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> list = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            list.add(String.valueOf(day));
        }
        setData(list);
    }

    public void setCurrentDay(int day) {
        // Day 1 maps to item 0 and day 31 to item 30.
        setItemIndex(day - 1);
    }
}
