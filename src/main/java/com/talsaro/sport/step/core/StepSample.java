/*
 * Wraps one int, fixed at construction; getValue returns it unchanged.
 */
package com.talsaro.sport.step.core;

/**
 * One sample value of the software detector's statistics.
 */
public class StepSample {

    private final int value;

    public StepSample(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
