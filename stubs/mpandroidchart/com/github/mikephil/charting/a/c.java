// Stand-in for MPAndroidChart's Entry under its obfuscated name
// (com.github.mikephil.charting.a.c): one value at one x index.
package com.github.mikephil.charting.a;

public class c {
    private final float val;
    private final int xIndex;

    public c(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** getVal */
    public float a() {
        return val;
    }

    /** getXIndex */
    public int f() {
        return xIndex;
    }
}
