/*
 * Squashes and fades each item by the cosine of its offset from the middle, overriding drawItem
 * for the height and itemAlpha for the opacity.
 */
package com.talsaro.sport.sport.view.wheelpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A wheel drawn as a drum: items shrink and fade the further they are from the middle.
 */
public class WheelCurvedPicker extends WheelCrossPicker {

    public WheelCurvedPicker(Context context) {
        super(context);
    }

    public WheelCurvedPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Cosine of the item's angle on the drum: 1 in the middle, 0 at the rim. */
    private float drumCos(float dy) {
        // Radius is visibleHalf + 1 item heights; with visibleHalf 3 and 40 px items it is 160, so
        // dy 80 gives cos(π/4) ≈ 0.71 and any dy of 160 or more gives 0.
        float radius = itemHeight() * (visibleHalf + 1);
        return (float) Math.cos(Math.min(Math.abs(dy) / radius, 1f) * Math.PI / 2);
    }

    @Override
    protected void drawItem(Canvas canvas, String text, float x, float y, float dy, boolean current) {
        canvas.save();
        canvas.scale(1f, drumCos(dy), x, y);
        super.drawItem(canvas, text, x, y, dy, current);
        canvas.restore();
    }

    @Override
    protected int itemAlpha(float dy, boolean current) {
        // The current item stays opaque; the others run from 255 in the middle down to 80 at the
        // rim.
        return current ? 255 : (int) (80 + 175 * drumCos(dy));
    }
}
