// Stand-in for MPAndroidChart's DataSet base: the entries of one series, their
// value range and their colours. Obfuscated member names as the callers use them.
package com.github.mikephil.charting.a;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends c> {
    protected final ArrayList<E> entries;
    protected final String label;
    protected List<Integer> colors = new ArrayList<>();
    protected int highlightColor = Color.rgb(255, 187, 115);
    private float yMin;
    private float yMax;

    protected DataSet(ArrayList<E> entries, String label) {
        this.entries = entries == null ? new ArrayList<E>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    private void calcMinMax() {
        if (entries.isEmpty()) {
            yMin = 0;
            yMax = 0;
            return;
        }
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (E e : entries) {
            yMin = Math.min(yMin, e.a());
            yMax = Math.max(yMax, e.a());
        }
    }

    public String getLabel() {
        return label;
    }

    /** getYVals: the entries */
    public ArrayList<E> h() {
        return entries;
    }

    /** getYMax */
    public float k() {
        return yMax;
    }

    /** getYMin */
    public float j() {
        return yMin;
    }

    /** setColor: one colour for the whole series */
    public void c(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    /** getColor: the first colour */
    public int o() {
        return colors.get(0);
    }

    /** getColors */
    public List<Integer> n() {
        return colors;
    }

    /** getColor(index): colours repeat along the entries */
    public int d(int index) {
        return colors.get(index % colors.size());
    }

    /** getHighLightColor */
    public int f() {
        return highlightColor;
    }
}
