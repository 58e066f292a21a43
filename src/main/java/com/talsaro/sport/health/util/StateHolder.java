/*
 * Process-wide state values; pendingState starts at -1, currentState at 0.
 */
package com.talsaro.sport.health.util;

public class StateHolder {
    public static int currentState;
    static int pendingState = -1;
}
