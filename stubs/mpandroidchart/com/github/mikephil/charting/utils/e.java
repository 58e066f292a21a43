// Stand-in for MPAndroidChart's LimitLine under its obfuscated name
// (com.github.mikephil.charting.utils.e): a horizontal line at one value, solid or dashed, with
// its value written at one end.
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class e {
    public enum a_2 {
        LEFT, RIGHT
    }

    private final float limit;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private a_2 labelPosition = a_2.RIGHT;
    private boolean drawValue = true;
    private DashPathEffect dashPathEffect;

    public e(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    /** setLineWidth */
    public void a(float width) {
        // Stored as given, unlike MPAndroidChart's LimitLine, which clamps the width to 0.2–12 and
        // converts it from dp to pixels.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** setLineColor */
    public void a(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** setLabelPosition */
    public void a(a_2 position) {
        labelPosition = position;
    }

    public a_2 getLabelPosition() {
        return labelPosition;
    }

    /** setDrawValue */
    public void a(boolean enabled) {
        drawValue = enabled;
    }

    public boolean isDrawValueEnabled() {
        return drawValue;
    }

    /** enableDashedLine(lineLength, spaceLength, phase) */
    public void a(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }
}
