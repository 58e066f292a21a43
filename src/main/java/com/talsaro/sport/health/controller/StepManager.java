/*
 * A shared access point for step counting. Availability, stop state and recording are read from
 * and written to the StepConfig singleton, and the counters are StepDetectorEngine objects.
 */
package com.talsaro.sport.health.controller;

import com.talsaro.sport.step.StepCounter;
import com.talsaro.sport.step.config.StepConfig;
import com.talsaro.sport.step.engine.StepDetectorEngine;

public class StepManager {

    private volatile static StepManager instance;
    private StepCounter stepCounter;

    private StepManager() {

    }

    public static StepManager getInstance() {
        if (instance == null) {
            synchronized (StepManager.class) {
                if (instance == null) {
                    instance = new StepManager();
                }
            }
        }
        return instance;
    }

    public boolean isAvailable() {
        return StepConfig.isSupported();
    }

    public boolean isStopped() {
        // Stopped means StepConfig's recording field is false.
        return !StepConfig.getInstance().recording;
    }

    public void setRecording(boolean recording) {
        StepConfig.getInstance().setRecording(recording);
    }

    public boolean isFeatureEnabled() {
        return true;
    }


    /**
     * Lazily creates one counter and keeps it for later calls. createStepCounter instead returns a
     * fresh engine each time and does not cache it.
     */
    public StepCounter getStepCounter() {
        if (stepCounter == null) {
            stepCounter = new StepDetectorEngine();
        }
        return stepCounter;
    }

    public StepCounter createStepCounter() {

        return new StepDetectorEngine();
    }


}
