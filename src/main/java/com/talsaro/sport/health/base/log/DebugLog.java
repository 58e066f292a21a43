/*
 * Thin gate over android.util.Log: each method forwards to Logcat only after setEnabled(true),
 * since enabled starts false.
 */
package com.talsaro.sport.health.base.log;

import android.util.Log;

public class DebugLog {

    /**
     * Public and mutable; debugWithDefaultTag reads it on every call, so reassigning it changes
     * the tag of later messages.
     */
    public static String tag = "TalsaRoLog";
    private static boolean enabled = false;

    public static void setEnabled(boolean yn) {
        enabled = yn;
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void debugWithDefaultTag(String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}
