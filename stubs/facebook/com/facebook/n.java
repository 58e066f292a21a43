// Stand-in for the Facebook SDK's FacebookSdk under its obfuscated name (com.facebook.n): nothing
// to set up here.
package com.facebook;

import android.content.Context;

/**
 * Ignores the context and runs the callback immediately.
 */
public final class n {
    /** InitializeCallback */
    public interface a_2 {
        void a();
    }

    private static boolean initialized;

    /** sdkInitialize */
    public static void a(Context context, a_2 callback) {
        initialized = true;
        if (callback != null) {
            callback.a();
        }
    }

}
