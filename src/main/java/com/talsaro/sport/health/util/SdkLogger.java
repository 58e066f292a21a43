/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.talsaro.sport.health.util;

import android.util.Log;

public class SdkLogger {

    public static void logDebug(String info) {
        Log.d("International_SDK", info);
    }
}
