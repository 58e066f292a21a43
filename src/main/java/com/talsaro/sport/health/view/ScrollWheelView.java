/*
 * A WheelCurvedPicker whose selection reports are routed into one OnWheelViewListener. The wheel's
 * own change listener, set in the constructor, forwards every index the picker settles on to
 * notifyChanged, which looks the text up in its own items copy and shifts the position by offset.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talsaro.sport.sport.view.wheelpicker.core.AbstractWheelPicker;
import com.talsaro.sport.sport.view.wheelpicker.view.WheelCurvedPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items showing offset items above and below the chosen one. The listener gets
 * the chosen item's position counted with those offset rows, so item i is reported as i + offset.
 */
public class ScrollWheelView extends WheelCurvedPicker {

    public interface OnWheelViewListener {
        void onWheelChanged(int position, String value);
    }

    /**
     * Used both as the reported position shift and as the number of visible rows on each side.
     */
    private int offset = 1;
    private List<String> items = new ArrayList<>();
    private OnWheelViewListener listener;

    public ScrollWheelView(Context context) {
        this(context, null);
    }

    public ScrollWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {
            }

            @Override
            public void onWheelSelected(int index, String data) {
                notifyChanged(index);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // visibleHalf drives the picker's measured height, hence requestLayout. For example,
        // offset 3 makes the wheel 7 items tall.
        visibleHalf = offset;
        requestLayout();
    }

    public void setItems(List<String> items) {
        // Kept as a copy, so later edits to the caller's list leave the wheel unchanged. setData
        // may itself report a clamped index.
        this.items = new ArrayList<>(items);
        setData(this.items);
    }

    /** Turns the wheel to item index and reports it like a turn by hand. */
    public void setSeletion(int index) {
        setItemIndex(index);
        // Clamped as setItemIndex does. With offset 1, index 0 is reported as position 1. With no
        // items the clamp gives 0, and notifyChanged stays silent.
        notifyChanged(Math.max(0, Math.min(index, items.size() - 1)));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void notifyChanged(int index) {
        // The size check keeps an empty item list from being read.
        if (listener != null && index < items.size()) {
            listener.onWheelChanged(index + offset, items.get(index));
        }
    }
}
