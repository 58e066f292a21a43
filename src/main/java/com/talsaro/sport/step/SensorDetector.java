/*
 * Counts steps in software: start registers for accelerometer samples, onSensorChanged passes each
 * x, y, z sample with its timestamp to a DefaultStepFilter, and the filter calls back onStep,
 * which forwards the count to the StepListener with the span since the previous report. start must
 * come first, since the filter is built there; stop only unregisters and keeps the filter.
 */
package com.talsaro.sport.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.step.config.StepConfig;
import com.talsaro.sport.step.pipeline.DefaultStepFilter;

/**
 * Software step detector: accelerometer samples go through the step filter pipeline
 * (DefaultStepFilter); each step it detects is reported with the time since the last report.
 */
public class SensorDetector implements SensorEventListener, com.talsaro.sport.step.filter.StepListener {

    private final StepListener listener;
    private SensorManager sensorManager;
    private DefaultStepFilter filter;
    /**
     * Wall-clock time of the last report; it is set in start, so the first span covers the wait
     * from registering to the first detected step.
     */
    private long lastReportMs;

    public SensorDetector(StepListener listener) {
        this.listener = listener;
    }

    /** Peak thresholds in 1/1000 g. */
    public void start(int thresholdMin, int thresholdMax) {
        filter = new DefaultStepFilter(null);
        filter.setListener(this);
        // E.g. 260 and 1500 become 0.26 and 1.5.
        filter.setThresholds(thresholdMin / 1000.0f, thresholdMax / 1000.0f);
        lastReportMs = System.currentTimeMillis();
        sensorManager = (SensorManager) AppContext.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, StepConfig.getInstance().samplingPeriodUs);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // event.timestamp is in nanoseconds, while the spans reported in onStep use
        // System.currentTimeMillis.
        filter.onSample(event.timestamp, event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onStep(int steps) {
        long now = System.currentTimeMillis();
        listener.onStepsReported(steps, lastReportMs, now);
        lastReportMs = now;
    }
}
