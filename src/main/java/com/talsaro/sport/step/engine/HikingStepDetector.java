/*
 * Turns the cumulative hardware step counter into step deltas and passes each delta to a
 * StepListener with the start and end times of its interval. start reads the saved counter time,
 * zeroes it on a day change or a reboot, registers for TYPE_STEP_COUNTER and loads maxStepSeconds.
 * The first event after start sets the baseline. Later events either report every change through
 * calculateSteps when flushOnChange is set, or go through checkStep, which reports once at least 8
 * seconds have passed. Both paths cap the count at two steps per second when maxStepSeconds is
 * below 1, and stop flushes the remaining interval.
 */
package com.talsaro.sport.step.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.step.StepListener;
import com.talsaro.sport.step.config.StepConfig;

public class HikingStepDetector implements SensorEventListener {

    final String TAG = "HWStepDetectorInRun";
    private SensorManager sensorManager;
    private StepListener stepCallback;

    /**
     * prevValue/prevTime mark the start of the current interval, and curValue/curTime hold the
     * latest reading.
     */
    private float prevValue = 0;
    private long prevTime = 0;
    private float curValue = 0;
    private long curTime = 0;
    /**
     * Holds the pending delta; reportSteps clears it after delivery, and the next computation
     * overwrites it.
     */
    int stepCount = 0;
    boolean first = true;
    private boolean flushOnChange = false;
    /**
     * Loaded from StepMetrics in start; a value below 1 turns on the rate cap.
     */
    int maxStepSeconds = 1;

    public HikingStepDetector(StepListener stepCallback) {
        this.stepCallback = stepCallback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LogHelper.error("hiking_log", new Object[]{"onSensorChanged:"});
        if (first) {
            this.first = false;
            // values[0] of a step counter is cumulative, so only differences from this baseline
            // count.
            this.prevValue = event.values[0];
            // Interval times use the wall clock, not the event timestamp.
            this.prevTime = System.currentTimeMillis();
        } else {
            this.curValue = event.values[0];
            this.curTime = System.currentTimeMillis();
            if (flushOnChange) {
                calculateSteps();
                reportSteps(prevTime, curTime);
            }
            // After calculateSteps sets prevTime to curTime, the interval is 0, so this check
            // cannot pass in flush mode.
            boolean canReport = checkStep(false);
            if (canReport) {
                reportSteps(prevTime, curTime);
            }
        }
    }

    public void setFlushOnChange(boolean f) {
        flushOnChange = f;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void start() {
        prevTime = AppConfig.getInstance().getStepCounterTime();
        long t = System.currentTimeMillis();
        if (!DateUtil.isSameDay(prevTime, t)) {
            prevValue = 0;
            prevTime = 0;
        }
        // the saved time is from before the last boot
        if (t - SystemClock.elapsedRealtime() > prevTime) {
            prevValue = 0;
            prevTime = 0;
        }
        // Because first is reset, the next event overwrites prevValue and prevTime, whatever was
        // restored above.
        first = true;
        sensorManager = (SensorManager) AppContext.getApplication().getSystemService(Context.SENSOR_SERVICE);
        StepConfig config = StepConfig.getInstance();
        if (null != sensorManager) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            LogHelper.error(TAG,
                    " register : " +
                            sensorManager.registerListener(this, sensor, config.sensorDelay));
        }
        StepMetrics data  = StepMetrics.getInstance();
        maxStepSeconds = data.getMaxStepSeconds();
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (flushOnChange) {
            calculateSteps();
            reportSteps(prevTime, curTime);
        } else {
            // With force set, checkStep always returns true; reportSteps still sends nothing when
            // stepCount is 0.
            boolean canReport = checkStep(true);
            if (canReport) {
                reportSteps(prevTime, curTime);
            }
        }
    }

    private void reportSteps(long prevTime, long curTime) {
        // Zero or negative deltas are never delivered.
        if (stepCount > 0 && stepCallback != null) {
            stepCallback.onStepsReported(stepCount, prevTime, curTime);
            stepCount = 0;
        }
    }

    private boolean checkStep(boolean force) {
        boolean canReport = false;
        long time = curTime - prevTime;
        // Reports after 8 seconds normally, or after more than 1 second when forced; a forced
        // check under 1 second does not recompute stepCount.
        if (time >= 8 * 1000 || (force && time > 1000)) {
            stepCount = (int) (curValue - prevValue);
            if (maxStepSeconds < 1) {
                long secs = time / 1000;
                if(secs > 0){
                    int maxStep = (int) (secs * 2);
                    // Integer division: 35 steps in 10 s averages 3 and is capped at 20, while 29
                    // steps averages 2 and is kept.
                    long averageStep = stepCount / secs;
                    if(averageStep > 2 ){
                        stepCount = maxStep;
                    }
                }
            }
            // The baseline advances only when a count was taken, so shorter intervals build up
            // into the next check.
            this.prevValue = curValue;
            this.prevTime = curTime;
            canReport = true;
        }
        if (force) {
            canReport = true;
        }
        return canReport;
    }

    private void calculateSteps() {
        // Has no time threshold and recomputes on every call.
        stepCount = (int) (curValue - prevValue);
        LogHelper.error("hiking_log", new Object[]{"calcuHikingSteps: " + stepCount});
        if (maxStepSeconds < 1) {
            long secs = (curTime - prevTime) / 1000;
            if(secs > 0){
                int maxStep = (int) (secs * 2);
                // Uses the same two-steps-per-second cap and the same integer averaging as
                // checkStep.
                long averageStep = stepCount / secs;
                if(averageStep > 2 ){
                    stepCount = maxStep;
                }
            }
        }
        this.prevValue = curValue;
        this.prevTime = curTime;
    }
}
