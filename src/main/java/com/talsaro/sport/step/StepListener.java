/*
 * One callback that carries a step count with its start and end times.
 */
package com.talsaro.sport.step;

/**
 * Receives the steps a detector counted, with the time span they were taken in (ms).
 */
public interface StepListener {

    void onStepsReported(int steps, long startMs, long endMs);
}
