/*
 * A curved wheel that lists consecutive integers as text, with an optional unit suffix. setRange
 * rebuilds the single items list and passes it to the parent, and setCurrentNumber turns a number
 * into an index in that list. The public setData is blocked so the list can only come from
 * setRange. setUnitName affects labels only if it is called before setRange.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.talsaro.sport.sport.view.wheelpicker.view.WheelCurvedPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelNumPicker extends WheelCurvedPicker {
    private int minValue;
    private int maxValue;
    private String unitName;

    /**
     * The same list instance is handed to the parent at construction and again after each rebuild.
     */
    private List<String> items = new ArrayList<>();

    public WheelNumPicker(Context context) {
        super(context);
        initItems();
    }

    public WheelNumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    private void initItems() {
        super.setData(items);
    }

    @Override
    public void setData(List<String> data) {
        // Throws for any caller; the class itself fills the parent through super.setData.
        throw new RuntimeException("Set data will not allow here!");
    }

    public void setCurrentNumber(int number) {
        // Clamps to minValue..maxValue - 1, then offsets; e.g. min 30, number 45 gives index 15.
        setItemIndex(Math.max(minValue, Math.min(number, maxValue - 1)) - minValue);
    }

    public void setUnitName(String unit) {
        this.unitName = unit;
    }

    public void setRange(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
        items.clear();
        // max is exclusive and min must not exceed max; equal values leave the list empty.
        while (min != max) {
            // Example: range 30 to 33 with unit "kg" gives "30kg", "31kg" and "32kg".
            items.add(TextUtils.isEmpty(unitName) ? Integer.toString(min) : (Integer.toString(min) + unitName));
            min++;
        }
        super.setData(items);
    }
}
