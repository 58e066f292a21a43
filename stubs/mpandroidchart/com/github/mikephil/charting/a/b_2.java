// Stand-in for MPAndroidChart's BarDataSet under its obfuscated name
// (com.github.mikephil.charting.a.b): a bar series and the share of each slot left empty.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class b_2 extends DataSet<c> {
    private float barSpace = 0.15f;

    public b_2(ArrayList<c> entries, String label) {
        super(entries, label);
    }

    /** setBarSpacePercent: percent of each slot left empty between bars */
    public void a(float percent) {
        barSpace = percent / 100f;
    }

    public float getBarSpace() {
        return barSpace;
    }
}
