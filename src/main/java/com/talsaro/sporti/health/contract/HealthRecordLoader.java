package com.talsaro.sporti.health.contract;

import com.talsaro.sporti.health.measure.MeasureControllerImpl;

/**
 * A cancellable loader that also exposes a MeasureControllerImpl frame callback.
 */
public interface HealthRecordLoader {
    void cancel();

    MeasureControllerImpl.FrameCallback getRecordCallback();
}
