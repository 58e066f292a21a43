/*
 * Detects shakes from the gyroscope. The sensor listener keeps only the latest rotation rates, and
 * a main-looper runnable samples them every 50 ms. Each sample takes the magnitude of the change
 * since the previous sample and its z-score against up to 100 stored magnitudes. When it and at
 * least 3 of the 7 newest stored samples pass both thresholds, the callback fires and a 5 s
 * cooldown blocks further shakes. stop ends sampling and registers a receiver, and upload
 * broadcasts for the current run id are debounced by 2 s.
 */
package com.talsaro.sport.sport.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.talsaro.sport.common.uibase.AppContext;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 抖动检测
 */
public class ShakeDetector {
    /**
     * Double-checked lazy creation; volatile makes the constructed instance visible to other
     * threads.
     */
    private static volatile ShakeDetector instance = null;
    private SensorManager sensorManager;
    private Sensor gyroscope;
    private long runLocalId;
    private ShakeCallback shakeCallback;

    private ShakeDetector() {

    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector();
                }
            }
        }
        return instance;
    }

    /**
     * s1 holds the newest gyroscope reading written by the listener; s2 holds the reading taken at
     * the previous sample.
     */
    private ShakeSample s1 = new ShakeSample();
    private ShakeSample s2 = new ShakeSample();
    private LinkedList<ShakeSample> samples = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, 50);
        }
    };

    private void sample() {
        ShakeSample s = new ShakeSample();

        fillSample(s);

        onSampleFilled(s);

        detectShake(s);

        // Caps history at 100 by dropping the oldest. The new sample is stored only after
        // detection, so its own score and count never include it.
        while (samples.size() >= 100) {
            samples.pop();
        }
        samples.offer(s);
    }

    private boolean canShake = true;
    private final Runnable resetCooldown = new Runnable() {
        @Override
        public void run() {
            canShake = true;
        }
    };

    private int shakeCount = 0;
    private void detectShake(ShakeSample cur) {
        // Needs the new sample to pass, at least 4 stored samples and no active cooldown.
        if (cur.shakeCount != 1 || samples.size() < 4 || !canShake) {
            return;
        }

        log("tryShake()");
        int count = 0, j = 0;
        // Look at the latest 7 samples.
        for (int i = samples.size() - 1; i >= 0; --i) {
            // Scans back from the newest stored sample, counting those with z-score at least 3 and
            // magnitude at least 10, and stops after 7.
            ShakeSample s2 = samples.get(i);
            if (s2.zScore >= 3 && s2.rotRateRms >= 10) {
                ++count;
                log("tryShake() validCount = " + count);
            }
            if (++j >= 7) {
                break;
            }
        }

        log("tryShake() validCount111= " + count);
        if (count >= 3 && shakeCallback != null) {
            log("真真有摇动！！！！！");
            // Further shakes are ignored until resetCooldown runs 5000 ms later; removing any
            // pending reset first restarts that window.
            canShake = false;
            ++shakeCount;
            handler.removeCallbacks(resetCooldown);
            handler.postDelayed(resetCooldown, 5000);
            shakeCallback.onShake();
        }
    }

    private void fillSample(ShakeSample s) {
        long now = System.currentTimeMillis();

        // Record one sample.
        s.timestamp = now;
        s.rotRateX = s1.rotRateX;
        s.rotRateY = s1.rotRateY;
        s.rotRateZ = s1.rotRateZ;
        // The first sample compares against zeros, since s2 starts empty.
        float deltaX = s1.rotRateX - s2.rotRateX;
        float deltaY = s1.rotRateY - s2.rotRateY;
        float deltaZ = s1.rotRateZ - s2.rotRateZ;
        s2.rotRateX = s1.rotRateX;
        s2.rotRateY = s1.rotRateY;
        s2.rotRateZ = s1.rotRateZ;

        s.rotRateRms = magnitude(deltaX, deltaY, deltaZ);
        s.zScore = computeZScore(s);

        // 计算震动计数.
        s.shakeCount = checkShakeThreshold(s);
    }

    /**
     * Uses the mean and the n-1 standard deviation of stored magnitudes. Example: stored 2 and 4
     * give mean 3 and deviation about 1.41, so a new magnitude of 12 scores about 6.4. With no or
     * one stored sample the deviation is 0, so the score is 0.
     */
    private double computeZScore(ShakeSample s) {
        // count.
        int count = samples.size();

        // mean.
        double mean = 0;
        for (ShakeSample sample : samples) {
            mean += sample.rotRateRms;
        }
        if (count != 0) {
            mean /= count;
        }

        // stddev.
        double dev = 0;
        for (ShakeSample sample : samples) {
            dev += (sample.rotRateRms - mean) * (sample.rotRateRms - mean);
        }
        if ((--count) != 0) {
            dev = Math.sqrt(dev / count);
        }

        // z score.
        return dev != 0 ? (s.rotRateRms - mean) / dev : 0;
    }

    private void onSampleFilled(ShakeSample s) {
    }

    private int checkShakeThreshold(ShakeSample s) {

        // 计算是否震动.
        boolean flag = (s.rotRateRms >= 10 && s.zScore >= 3);
        if (flag) {
            log("查看是否有摇动");
        }

        // 返回是否摇动.
        return flag ? 1 : 0;
    }

    private double magnitude(float x, float y, float z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public void start(long runLocalId, ShakeCallback cb) {
        log("start()");
        this.runLocalId = runLocalId;
        this.shakeCallback = cb;
        // Sensor setup failures are swallowed and sampling still starts. Without new readings s1
        // stays put, so the deltas stay 0 once s2 catches up.
        try {
            sensorManager = (SensorManager) AppContext.getContext().
                    getSystemService(Context.SENSOR_SERVICE);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            sensorManager.registerListener(gyroListener, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        } catch (Exception e) {
        }
        // Removing first keeps repeated start calls from running two sampling loops.
        handler.removeCallbacks(sampler);
        handler.postDelayed(sampler, 50);
    }

    public void stop() {
        log("stop()");
        if (sensorManager != null) {
            sensorManager.unregisterListener(gyroListener);
        }
        handler.removeCallbacks(delayedUpload);
        handler.removeCallbacks(sampler);
        handler.removeCallbacks(resetCooldown);
        // Clears any cooldown so the next session can report a shake at once.
        canShake = true;
        registerUploadReceiver();
    }

    private UploadRecordReceiver uploadReceiver = new UploadRecordReceiver(this);
    private void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_record_action");
        // From API 33 the receiver is registered as not exported, so only broadcasts from within
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getContext().registerReceiver(uploadReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getContext().registerReceiver(uploadReceiver,intentFilter);
        }
    }

    private long pendingTimestamp;
    private final Runnable delayedUpload = new Runnable() {
        @Override
        public void run() {
            onSampleTime(pendingTimestamp);
        }
    };

    /**
     * Only uploads for the run whose runLocalId matches count. Uploads within 2 s of each other
     * collapse to the last timestamp.
     */
    private void onRecordUploaded(long runLocalId, long timestamp) {
        // 通过 localId 来判断是否是用户开始跑步的时间
        if (runLocalId != this.runLocalId) {
            return;
        }
        // Each matching upload replaces the timestamp and restarts the 2000 ms wait, e.g. uploads
        // at 0 s and 1.5 s give one call at 3.5 s with the second timestamp.
        pendingTimestamp = timestamp;
        handler.removeCallbacks(delayedUpload);
        handler.postDelayed(delayedUpload, 2000);

    }

    private void onSampleTime(long ts) {
    }

    private void log(String log) {
    }

    private final SensorEventListener gyroListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_GYROSCOPE: {
                    // 三轴陀螺仪（包括方向向量）
                    s1.rotRateX = sensorEvent.values[0];
                    s1.rotRateY = sensorEvent.values[1];
                    s1.rotRateZ = sensorEvent.values[2];
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private static class UploadRecordReceiver extends BroadcastReceiver{
        /**
         * Weak reference, so broadcasts received after the detector is collected are ignored.
         */
        private final WeakReference<ShakeDetector> owner;

        private UploadRecordReceiver(ShakeDetector detector) {
            owner = new WeakReference<ShakeDetector>(detector);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ShakeDetector detector = owner.get();
            String action = intent.getAction();
            if (detector == null) {
                return;
            }
            if ("upload_record_action".equals(action)) {
                // 通过 localId 来判断是否是用户开始跑步的时间
                long localId = intent.getLongExtra("localId", 0);
                // The long extra named runnerId is passed on as the timestamp; missing extras
                // become 0.
                long timestamp = intent.getLongExtra("runnerId", 0);

                detector.onRecordUploaded(localId, timestamp);
            }
        }
    }

    /**
     * One 50 ms sample: the raw rates, the magnitude of their change, its z-score, and 1 or 0 for
     * whether it passed the thresholds.
     */
    private static class ShakeSample {
        public long timestamp;
        public float rotRateX, rotRateY, rotRateZ;
        public double rotRateRms;
        public double zScore;
        public int shakeCount;

        @Override
        public String toString() {
            return "rot_rate_x = " + rotRateX +
                    ", rot_rate_y = " + rotRateY +
                    ", rot_rate_z = " + rotRateZ +
                    ", timestamp = " + timestamp +
                    ", rot_rate_rms = " + rotRateRms +
                    ", z_score = " + zScore;
        }
    }

}
