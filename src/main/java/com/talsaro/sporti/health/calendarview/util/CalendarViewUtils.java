/*
 * Turns dp and sp into whole pixels using the display metrics of the given context. The cast
 * truncates, so 2.7 pixels becomes 2. sp also follows the user's font scale.
 */
package com.talsaro.sporti.health.calendarview.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size conversions for the calendar views.
 */
public class CalendarViewUtils {

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
