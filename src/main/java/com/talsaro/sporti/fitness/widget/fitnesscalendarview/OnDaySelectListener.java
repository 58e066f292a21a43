package com.talsaro.sporti.fitness.widget.fitnesscalendarview;

import android.view.View;

/**
 * Called only for days with a record. For adjacent-month days it is called after the page has
 * already turned.
 */
public interface OnDaySelectListener {
    /**
     * 日期被选中
     * @param itemView
     * @param calendarDay
     */
    void onDaySelected(View itemView, CalendarDay calendarDay);
}
