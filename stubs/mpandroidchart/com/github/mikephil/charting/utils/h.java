// Stand-in for MPAndroidChart's Utils under its obfuscated name
// (com.github.mikephil.charting.utils.h).
package com.github.mikephil.charting.utils;

import android.graphics.Paint;

public class h {
    /** calcTextWidth */
    public static int a(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

}
