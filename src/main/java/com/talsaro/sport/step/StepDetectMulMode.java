/*
 * Accepts a listener and five tuning values but does nothing with them: start always returns false
 * and stop is empty.
 */
package com.talsaro.sport.step;

/**
 * Stand-in for the multi-mode step detector of the native step library, which is not part of this
 * build: it never starts, so the engine falls back to its other software detectors.
 */
public class StepDetectMulMode {

    public StepDetectMulMode(StepListener listener) {
    }

    public boolean start(float p1, float p2, float p3, float p4, float p5, Object extra) {
        return false;
    }

    public void stop() {
    }
}
