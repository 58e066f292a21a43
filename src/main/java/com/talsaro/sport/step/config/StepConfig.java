/*
 * Holds process-wide step settings in one eagerly built instance whose public fields callers read
 * and write directly; the static helpers ask the SensorManager which step sensors the device has.
 */
package com.talsaro.sport.step.config;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.talsaro.sport.common.uibase.AppContext;

/**
 * How steps are detected: the hardware step counter when the device has one, else the software
 * detectors (the filter pipeline of SensorDetector with thresholds sensorParamA/B in 1/1000 g).
 */
public class StepConfig {

    private static final StepConfig instance = new StepConfig();

    public int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    public boolean hardwareEnabled;
    public boolean useSensorDetector = true;
    public boolean obtainSensorData = false;
    public boolean recording = false;
    public int detectMode = 0;
    public int multiParam1 = 8000;
    public int multiParam2 = 4000;
    public int multiParam3 = 300;
    public int multiParam4 = 50;
    public int multiParam5 = 600;
    public int sensorParamA = 260;
    public int sensorParamB = 1500;
    public boolean batchEnabled = false;
    /**
     * SensorDetector.start passes this to registerListener, which accepts either a SENSOR_DELAY
     * constant, as here, or a period in microseconds.
     */
    public int samplingPeriodUs = SensorManager.SENSOR_DELAY_GAME;
    public int maxReportLatencyUs = 0;

    public static StepConfig getInstance() {
        return instance;
    }

    /** Looks again for the hardware step counter. */
    public static void refresh() {
        // hardwareEnabled starts false and changes only here, so it stays false until refresh is
        // called.
        instance.hardwareEnabled = hasSensor(Sensor.TYPE_STEP_COUNTER);
    }

    public static boolean isSupported() {
        // True when either sensor exists, since the software detectors need only the
        // accelerometer.
        return hasSensor(Sensor.TYPE_STEP_COUNTER) || hasSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    private static boolean hasSensor(int type) {
        SensorManager sm = (SensorManager) AppContext.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts as no sensor.
        return sm != null && sm.getDefaultSensor(type) != null;
    }
}
