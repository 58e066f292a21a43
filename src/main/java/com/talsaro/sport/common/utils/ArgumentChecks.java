/*
 * Switchable checks: the static debug flag, off by default, decides whether a failed condition
 * throws or is ignored. Every variant ends in check or checkArgument, so the flag governs all of
 * them.
 */
package com.talsaro.sport.common.utils;

/**
 * Debug-only assertions: a failed check throws while debug is on (TalsaroSdk.initDebug) and is
 * ignored otherwise.
 */
public class ArgumentChecks {
    private static boolean debug = false;

    /**
     * Affects every check made after the call; nothing is checked until it is set true.
     */
    public static void setDebug(boolean yn) {
        debug = yn;
    }

    public static void check(boolean condition) {
        if (debug && !condition) {
            throw new IllegalStateException("check failed");
        }
    }

    /**
     * The only variant that throws IllegalArgumentException; all the others throw
     * IllegalStateException through check.
     */
    public static void checkArgument(boolean condition) {
        if (debug && !condition) {
            throw new IllegalArgumentException("argument check failed");
        }
    }

    public static void checkTrue(boolean condition) {
        check(condition);
    }

    public static void checkFalse(boolean condition) {
        check(!condition);
    }

    public static void assertTrue(boolean condition) {
        check(condition);
    }

    public static void assertNotNull(Object object) {
        check(object != null);
    }
}
