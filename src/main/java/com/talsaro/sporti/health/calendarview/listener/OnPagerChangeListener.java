/*
 * CalendarView calls this from onPageSelected with a new three-element array each time.
 */
package com.talsaro.sporti.health.calendarview.listener;

/**
 * Told when a calendar pager turns to another month; date holds year, month (1-based) and a day.
 */
public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
