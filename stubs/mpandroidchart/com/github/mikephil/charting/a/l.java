// Stand-in for MPAndroidChart's line-chart Entry under its obfuscated name
// (com.github.mikephil.charting.a.l).
package com.github.mikephil.charting.a;

public class l extends c {
    public l(float val, int xIndex) {
        super(val, xIndex);
    }
}
