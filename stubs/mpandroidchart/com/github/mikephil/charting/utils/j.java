// Stand-in for MPAndroidChart's XLabels under its obfuscated name
// (com.github.mikephil.charting.utils.j): where and how the x-axis labels are drawn.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class j {
    public enum a_2 {
        TOP, BOTTOM
    }

    private a_2 position = a_2.TOP;
    private boolean centerXLabelText;
    private boolean adjustXLabels = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    /** setPosition */
    public void a(a_2 position) {
        this.position = position;
    }

    public a_2 getPosition() {
        return position;
    }

    /** setCenterXLabelText: labels sit in the middle of their slot */
    public void a(boolean enabled) {
        centerXLabelText = enabled;
    }

    /** isCenterXLabelsEnabled */
    public boolean d() {
        return centerXLabelText;
    }

    /** setAdjustXLabels: the first and last labels are kept inside the chart */
    public void b(boolean enabled) {
        adjustXLabels = enabled;
    }

    /** isAdjustXLabelsEnabled */
    public boolean h() {
        return adjustXLabels;
    }

    /** setTextColor */
    public void a(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** setTextSize (dp) */
    public void a(float size) {
        // Kept in dp as given, unlike MPAndroidChart, which clamps the size to 6–24 and converts
        // it to pixels.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
