// Stand-in for MPAndroidChart's YLabels under its obfuscated name
// (com.github.mikephil.charting.utils.k): how the y-axis labels are drawn.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class k {
    private boolean drawTopYLabelEntry = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    /** setDrawTopYLabelEntry */
    public void a(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return drawTopYLabelEntry;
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
        // Kept as given, unlike MPAndroidChart, which clamps it to 6–24 and converts it to pixels.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
