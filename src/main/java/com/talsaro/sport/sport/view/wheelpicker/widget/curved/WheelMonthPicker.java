/*
 * Fills the wheel once, at construction, with the strings "1" to "12", so item index i holds month
 * i + 1.
 */
package com.talsaro.sport.sport.view.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;

import com.talsaro.sport.sport.view.wheelpicker.view.WheelCurvedPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the months 1 to 12.
 */
public class WheelMonthPicker extends WheelCurvedPicker {

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.valueOf(month));
        }
        setData(months);
    }

    /** month is 1 for January. */
    public void setCurrentMonth(int month) {
        // January (1) maps to item 0 and December (12) to item 11; no range check is made here.
        setItemIndex(month - 1);
    }
}
