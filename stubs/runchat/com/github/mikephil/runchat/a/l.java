// Stand-in for the "runchat" chart library's line-chart Entry under its obfuscated name
// (com.github.mikephil.runchat.a.l).
package com.github.mikephil.runchat.a;

public class l extends c {
    public l(float val, int xIndex) {
        super(val, xIndex);
    }
}
