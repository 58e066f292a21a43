// Part of the MPAndroidChart stand-in: one highlighted value (series index, x index).
package com.github.mikephil.charting.utils;

public class Highlight {
    private final int dataSetIndex;
    private final int xIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    /** getDataSetIndex */
    public int a() {
        return dataSetIndex;
    }

    /** getXIndex */
    public int b() {
        return xIndex;
    }
}
