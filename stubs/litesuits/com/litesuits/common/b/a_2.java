// Stand-in for LiteSuits' HandlerUtil under its obfuscated name (com.litesuits.common.b.a): runs
// a Runnable on the main thread, now or after a delay.
package com.litesuits.common.b;

import com.litesuits.common.utils.HandlerUtil;

public class a_2 {
    /** runOnUiThread */
    public static void a(Runnable runnable) {
        HandlerUtil.runOnUiThread(runnable);
    }

    /** runOnUiThreadDelay */
    public static void a(Runnable runnable, long delayMillis) {
        HandlerUtil.runOnUiThreadDelay(runnable, delayMillis);
    }
}
