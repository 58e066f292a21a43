// Stand-in for MPAndroidChart's LineDataSet under its obfuscated name
// (com.github.mikephil.charting.a.n): a line series with its look (width, cubic curve, circles,
// filled area).
package com.github.mikephil.charting.a;

import android.graphics.DashPathEffect;

import java.util.ArrayList;

public class n extends DataSet<l> {
    private float lineWidth = 1f;
    private boolean drawCubic;
    private float cubicIntensity = 0.2f;
    private boolean drawCircles = true;
    private float circleSize = 4f;
    private boolean drawFilled;
    private int fillColor = 0xFF8CEAFF;
    private int fillAlpha = 85;
    private DashPathEffect dashPathEffect;

    public n(ArrayList<l> entries, String label) {
        super(entries, label);
    }

    /** setLineWidth */
    public void b(float width) {
        lineWidth = width;
    }

    /** getLineWidth */
    public float t() {
        return lineWidth;
    }

    /** setDrawCubic */
    public void b(boolean enabled) {
        drawCubic = enabled;
    }

    /** isDrawCubicEnabled */
    public boolean q() {
        return drawCubic;
    }

    /** setCubicIntensity */
    public void a(float intensity) {
        cubicIntensity = intensity;
    }

    /** getCubicIntensity */
    public float b() {
        return cubicIntensity;
    }

    /** setDrawCircles */
    public void a(boolean enabled) {
        drawCircles = enabled;
    }

    /** isDrawCirclesEnabled */
    public boolean e() {
        return drawCircles;
    }

    /** getCircleSize */
    public float c() {
        return circleSize;
    }

    /** getCircleColor(index) */
    public int e(int index) {
        // Circles take the series colours here, while MPAndroidChart's LineDataSet keeps a
        // separate circle colour list set through setCircleColor.
        return d(index);
    }

    /** setDrawFilled */
    public void c(boolean filled) {
        drawFilled = filled;
    }

    /** isDrawFilledEnabled */
    public boolean u() {
        return drawFilled;
    }

    /** setFillColor */
    public void f(int color) {
        fillColor = color;
    }

    /** getFillColor */
    public int r() {
        return fillColor;
    }

    /** setFillAlpha */
    public void g(int alpha) {
        fillAlpha = alpha;
    }

    /** getFillAlpha */
    public int s() {
        return fillAlpha;
    }

    /** getDashPathEffect */
    public DashPathEffect d() {
        // Always null, as nothing in this stub sets it; LineDataSet's enableDashedLine sets one.
        return dashPathEffect;
    }
}
