/*
 * Gives the current wall-clock time through one call site.
 */
package com.talsaro.sport.common.utils;

public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
