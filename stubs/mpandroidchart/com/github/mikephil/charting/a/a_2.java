// Stand-in for MPAndroidChart's BarData under its obfuscated name
// (com.github.mikephil.charting.a.a): one bar series over its x labels, with limit lines.
package com.github.mikephil.charting.a;

import com.github.mikephil.charting.utils.e;

import java.util.ArrayList;

public class a_2 extends ChartData<b_2> {
    public a_2(ArrayList<String> xVals, b_2 dataSet) {
        super(xVals, single(dataSet));
    }

    private static ArrayList<b_2> single(b_2 dataSet) {
        ArrayList<b_2> list = new ArrayList<>();
        list.add(dataSet);
        return list;
    }

    /** addLimitLine */
    public void a(e limitLine) {
        limitLines.add(limitLine);
    }
}
