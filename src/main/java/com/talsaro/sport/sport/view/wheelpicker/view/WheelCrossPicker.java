/*
 * Adds nothing to AbstractWheelPicker beyond passing both constructors through; it is the base
 * that WheelCurvedPicker builds on by overriding the drawing hooks.
 */
package com.talsaro.sport.sport.view.wheelpicker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talsaro.sport.sport.view.wheelpicker.core.AbstractWheelPicker;

/**
 * A wheel whose items are laid out straight across the view's width, the current one in the
 * middle.
 */
public class WheelCrossPicker extends AbstractWheelPicker {

    public WheelCrossPicker(Context context) {
        super(context);
    }

    public WheelCrossPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
