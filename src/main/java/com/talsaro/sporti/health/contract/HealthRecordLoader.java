package com.talsaro.sporti.health.contract;

import com.talsaro.sporti.health.measure.MeasureControllerImpl;

/**
 * Resets the measurement timing and exposes a MeasureControllerImpl frame callback.
 */
public interface HealthRecordLoader {
    void resetTiming();

    MeasureControllerImpl.FrameCallback getFrameCallback();
}
