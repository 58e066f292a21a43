/*
 * Rounds dp times density to the nearest pixel: 1.3 dp at density 2 gives 3.
 */
package com.talsaro.sporti.health.smallchart;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
