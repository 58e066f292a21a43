package com.talsaro.sport.common.utils;

import android.util.Log;

public class LogUtil {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void logVerbose(String message) {
        if (enabled) {
            Log.v(getCallerTag(), message);
        }
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d(getCallerTag(), message);
        }
    }

    /**
     * When logging is disabled, warnings and errors are still written under the fixed tag, while
     * verbose and debug messages are dropped.
     */
    public static void logWarn(String message) {
        if (enabled) {
            Log.w(getCallerTag(), message);
        } else {
            Log.w("talsaro", message);
        }
    }

    public static void logError(String message) {
        if (enabled) {
            Log.e(getCallerTag(), message);
        } else {
            Log.e("talsaro", message);
        }
    }

    /**
     * Index 2 skips getCallerTag (0) and the log method (1), so the tag names the code that called
     * the log method, for example "talsaro FileUtil.deleteDirectory". This holds only when
     * getCallerTag is called directly from a log method.
     */
    private static String getCallerTag() {
        StringBuilder sb = new StringBuilder();
        sb.append("talsaro ");
        StackTraceElement[] stk = new Exception().getStackTrace();
        if (stk != null && stk.length > 2) {
            StackTraceElement lastCaller = stk[2];
            String className = lastCaller.getClassName();
            int iDot = className.lastIndexOf('.');
            if (iDot > 0) {
                className = className.substring(1 + iDot);
            }

            sb.append(className);
            sb.append('.');
            sb.append(lastCaller.getMethodName());
        }
        return sb.toString();
    }
}
