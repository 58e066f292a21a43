// Stand-in for the "runchat" chart library's FillFormatter under its obfuscated name
// (com.github.mikephil.runchat.utils.a): where the filled area under a line ends.
package com.github.mikephil.runchat.utils;

import com.github.mikephil.runchat.a.m;
import com.github.mikephil.runchat.a.n;

public interface a_2 {
    float getFillLinePosition(n dataSet, m data, float chartMaxY, float chartMinY);
}
