// Stand-in for the "runchat" chart library's LineData under its obfuscated name
// (com.github.mikephil.runchat.a.m).
package com.github.mikephil.runchat.a;

import java.util.ArrayList;

public class m extends ChartData<n> {
    public m(ArrayList<String> xVals, ArrayList<n> dataSets) {
        super(xVals, dataSets);
    }
}
