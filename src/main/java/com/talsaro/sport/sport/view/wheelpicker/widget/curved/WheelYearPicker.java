/*
 * Fills the wheel with one string per year of a range and selects a year by its offset from the
 * range's start.
 */
package com.talsaro.sport.sport.view.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;

import com.talsaro.sport.sport.view.wheelpicker.view.WheelCurvedPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the years from start to end, both included.
 */
public class WheelYearPicker extends WheelCurvedPicker {

    /**
     * Must equal the first listed year for setCurrentYear's offset to be right, and setYearRange
     * sets both together; e.g. with the range 1950 to 2000, year 1980 is item 30.
     */
    private int startYear = 1900;

    public WheelYearPicker(Context context) {
        super(context);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setYearRange(int start, int end) {
        startYear = start;
        List<String> years = new ArrayList<>();
        for (int year = start; year <= end; year++) {
            years.add(String.valueOf(year));
        }
        setData(years);
    }

    public void setCurrentYear(int year) {
        setItemIndex(year - startYear);
    }
}
