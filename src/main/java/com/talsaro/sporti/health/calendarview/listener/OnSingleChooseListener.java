/*
 * CalendarView calls this only for enabled days, after it stores the chosen day and redraws the
 * grid.
 */
package com.talsaro.sporti.health.calendarview.listener;

import android.view.View;

import com.talsaro.sporti.health.calendarview.model.CalendarDayInfo;

/**
 * Told when the user taps one day of the calendar.
 */
public interface OnSingleChooseListener {
    void onSingleChoose(View view, CalendarDayInfo calendarDayInfo);
}
