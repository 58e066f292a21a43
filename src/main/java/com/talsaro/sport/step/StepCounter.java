/*
 * Abstract contract of a step counter: subclasses implement start, stop and the mode queries, and
 * the base derives the software and wake-lock answers from isHardwareMode alone.
 */
package com.talsaro.sport.step;

import com.talsaro.sport.step.config.StepConfig;

/**
 * A step counter offered to the daily counting, the runs and hiking: one usage at a time, steps
 * handed to the listener given at start.
 */
public abstract class StepCounter {

    /**
     * The usage a start or stop call refers to.
     */
    public enum StepDetectType {
        kAutoStepDetect,
        kOutdoorRun,
        kIndoorRun,
        kHiking
    }

    public abstract void start(StepDetectType type, long lastTimestamp, StepListener listener);

    public abstract void stop(StepDetectType type);

    /** Restarts the running detection. */
    public abstract void reset();

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isNoneMode();

    public abstract boolean isHardwareMode();

    public abstract void startIdleMode(StepListener listener);

    public abstract void releaseIdleMode();

    /** Steps come from the accelerometer, not from the hardware step counter. */
    public boolean isSoftwareStep() {
        return !isHardwareMode();
    }

    /** The accelerometer stops when the CPU sleeps, so software counting holds a wake lock. */
    public boolean needWakeLock() {
        // Always equal to isSoftwareStep, so an override of isHardwareMode changes both answers.
        return isSoftwareStep();
    }

    /** Records the raw accelerometer data of the next software detection (diagnostics). */
    public void setSensorDataCheck(boolean check) {
        // Writes the shared StepConfig singleton, so the flag applies to every counter, not only
        // this one.
        StepConfig.getInstance().obtainSensorData = check;
    }
}
