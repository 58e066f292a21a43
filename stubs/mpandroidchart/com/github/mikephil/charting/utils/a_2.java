// Stand-in for MPAndroidChart's FillFormatter under its obfuscated name
// (com.github.mikephil.charting.utils.a): where the filled area under a line ends.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.a.m;
import com.github.mikephil.charting.a.n;

public interface a_2 {
    float getFillLinePosition(n dataSet, m data, float chartMaxY, float chartMinY);
}
