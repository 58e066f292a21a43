// Stand-in for MPAndroidChart's LineData under its obfuscated name
// (com.github.mikephil.charting.a.m).
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class m extends ChartData<n> {
    public m(ArrayList<String> xVals, ArrayList<n> dataSets) {
        super(xVals, dataSets);
    }
}
