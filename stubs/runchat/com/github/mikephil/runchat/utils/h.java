// Stand-in for the "runchat" chart library's Utils under its obfuscated name
// (com.github.mikephil.runchat.utils.h).
package com.github.mikephil.runchat.utils;

import android.graphics.Paint;

public class h {
    /** calcTextWidth */
    public static int a(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

}
