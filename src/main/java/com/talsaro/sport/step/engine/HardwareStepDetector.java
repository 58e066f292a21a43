/*
 * Turns readings of the Android step-counter sensor, a count that keeps growing from boot, into
 * step increments with time ranges and hands them to a StepListener. start restores the last saved
 * reading and its time from the preferences cache and drops that baseline when it is a week old.
 * It also estimates steps for the gap before a reboot from the previous week's daily average in
 * StepDatabase, and only then registers for sensor events. Each onSensorChanged compares the new
 * count with the baseline, puts the difference in pendingStep and calls distributeSteps. That
 * method caps implausible bursts and either reports one range or has splitAcrossDays share the
 * steps between calendar days. The baseline is persisted after each accepted reading and in stop,
 * so a later start continues from it; prefs is only set through start, which must run first.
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
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.steps.GroupRunStep;
import com.talsaro.sport.health.base.steps.StepDatabase;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.preference.PreferenceStore;
import com.talsaro.sport.step.StepListener;
import com.talsaro.sport.step.config.StepConfig;

import java.util.List;

class HardwareStepDetector implements SensorEventListener {

    /**
     * Receives every increment as onStepsReported(steps, startMs, endMs); all counts passed to it
     * are truncated to int.
     */
    private final StepListener stepListener;
    private SensorManager sensorManager;

    /**
     * Loaded from the preference step_just_max (default 10000); a pending increment at or above it
     * is limited to 3 steps per second of its range in distributeSteps.
     */
    private int justStepMax;//可信的最大步数
    /**
     * When the sensor count falls below the baseline, a new count under this value is credited as
     * fresh steps; a higher one only becomes the new baseline.
     */
    private final int stepCeiling = 10000;//剔除的最大步数
    /**
     * Smallest rise over the baseline that onSensorChanged accepts; smaller rises leave the
     * baseline untouched, so they add up until a later reading clears this threshold.
     */
    private final int minSteps = 5;
    /**
     * A reading equal to this or to Float.MAX_VALUE counts as saturated in onSensorChanged.
     */
    private final float saturationValue = 32767f;
    /**
     * Gap in ms kept on each side of midnight when a range is split, so the earlier part ends at
     * 23:59:59 and the later one starts at 00:00:01.
     */
    private static int timeGapMs = 1000;//1秒钟

    private int minStepIncrement = minSteps;
    private PreferenceStore prefs;

    /**
     * Wall-clock ms of the reading the baseline was taken from; 0 means there is no baseline and
     * the next reading takes the first branch of onSensorChanged.
     */
    private long lastSensorTs = 0;
    /**
     * Cumulative sensor count at lastSensorTs; every increment is measured against it.
     */
    private float lastSensorStep = 0;//总步数
    /**
     * Time of the previous sensor callback, set in start and on each callback while reporting is
     * enabled, used to measure silent gaps.
     */
    private long lastCallbackTs = 0;
    /**
     * Set when no saved baseline exists or it is a week old; then a first reading after a boot on
     * an earlier day is not credited at all.
     */
    private boolean resetPending = false;
    /**
     * Steps waiting for distributeSteps, which reports and clears them; only positive values are
     * ever reported.
     */
    float pendingStep = 0.0f;

    boolean needsReport = false;
    private boolean reportEnabled = false;
    /**
     * Accepted callbacks since start, cleared in stop; callbackLogIndex throttles the progress log
     * to one line per 20 callbacks.
     */
    long callbackCount = 0;
    long callbackLogIndex = 0;
    /**
     * Consecutive saturated readings; any normal reading resets it to 0.
     */
    private int saturatedCount = 0;
    final long extraDelayMs = 3;

    /**
     * Only reads the burst threshold; the sensor, prefs and baseline are set up by start.
     */
    public HardwareStepDetector(StepListener listener) {
        stepListener = listener;
        justStepMax = DataSyncManager.getPrefStore().getInt("step_just_max", 10000);
    }

    /**
     * Prefers the cache's own saved time and count; when no time is saved there, both come from
     * AppConfig instead. If neither source has a time, resetPending is set. The count is clamped
     * last so a negative or infinite saved value becomes 0.
     */
    private void loadLastState() {
        prefs = AccountHelper.getCache();
        this.lastSensorTs = prefs.getLong("hardware_step_count_last_ts", 0);
        if (lastSensorTs == 0) {
            this.lastSensorTs = AppConfig.getInstance().getStepCounterTime();
            this.lastSensorStep = AppConfig.getInstance().getStepCounterStep();
        } else {
            this.lastSensorStep = prefs.getFloat("hardware_step_count_last_step", 0.0f);
        }
        if (this.lastSensorTs == 0) {
            this.resetPending = true;
        }
        LogHelper.error("HardwareStepDetector", "loadLastTsAndStep,m_lLastSensorTs:" + this.lastSensorTs
                + " ,m_fLastSensorStepCnt:" + this.lastSensorStep);
        this.lastSensorStep = clampStep(this.lastSensorStep);
    }

    /**
     * Writes the baseline in one cache transaction, skipping a time of 0 or less and a negative
     * count so the stored values are not overwritten with them; any error is logged and dropped.
     */
    private void saveLastState(long ts, float stepCount) {
        try {
            prefs.beginTransaction();
            if (ts > 0) {
                prefs.putLong("hardware_step_count_last_ts", ts);
            }
            if (stepCount >= 0) {
                prefs.putFloat("hardware_step_count_last_step", stepCount);
            }
            prefs.setTransactionSuccessful();
            prefs.endTransaction();
        } catch (Throwable e) {
            LogHelper.error("HardwareStepDetector", "saveLastTsAndStep ts : "
                    + ts + " , stepCount : " + stepCount, e);
        }
    }

    /**
     * Stores the current wall-clock time under hardware_step_last_start_ts each time registration
     * is attempted; nothing in this class reads it back.
     */
    private void saveStartTs() {
        long curTime = System.currentTimeMillis();
        try {
            prefs.beginTransaction();
            if (curTime > 0) {
                prefs.putLong("hardware_step_last_start_ts", curTime);
            }
            prefs.setTransactionSuccessful();
            prefs.endTransaction();
        } catch (Throwable e) {
            LogHelper.error("HardwareStepDetector", "saveLastStartTs ts : "
                    + curTime, e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { // abstract method
    }

    /**
     * The flag is only logged. Order matters: the baseline must be loaded and corrected before
     * registerListener, because events may arrive as soon as the listener is registered.
     */
    public void start(boolean userStepCountSensor) {
        // Reporting is enabled only while step_data_report_switch is 1, its default.
        int reportValue = DataSyncManager.getPrefStore().getInt("step_data_report_switch", 1);
        this.reportEnabled = (1 == reportValue);
        needsReport = false;
        loadLastState();
        this.lastCallbackTs = System.currentTimeMillis();
        //夸周
        long curDayBegin = DateUtil.getDayStart(this.lastCallbackTs);
        long lastSensorDayBegin = DateUtil.getDayStart(this.lastSensorTs);
        // A baseline 7 or more calendar days old is dropped; with no saved time at all, the start
        // of the epoch's first day is used, which also lands here.
        if (curDayBegin - lastSensorDayBegin >= 7 * 86400000L) {
            this.resetPending = true;
            this.lastSensorStep = 0;
            this.lastSensorTs = 0;
        }
        // wall-clock time of the last boot
        long bootTimeMills = this.lastCallbackTs - SystemClock.elapsedRealtime();
        // The device booted after the last saved reading, so that reading's count belongs to the
        // previous boot and cannot be compared with new readings. The steps between the last
        // reading and the boot are estimated, then the baseline is cleared so the first event
        // rebuilds it. With lastSensorTs already 0 the gap exceeds two days and nothing is
        // estimated.
        if (bootTimeMills > this.lastSensorTs) {
            supplyMissingSteps(this.lastSensorTs, bootTimeMills);
            this.lastSensorStep = 0;
            this.lastSensorTs = 0;
        }

        this.sensorManager = (SensorManager) AppContext.getApplication().getSystemService(Context.SENSOR_SERVICE);
        StepConfig sConfig = StepConfig.getInstance();
        if (sensorManager != null) {
            Sensor sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

            // The sampling rate comes from StepConfig; a failed registration is only logged, and
            // the start time is saved either way.
            boolean ret = sensorManager.registerListener(this, sensor,
                    sConfig.sensorDelay);

            if (!ret)
                LogHelper.error("HardwareStepDetector", "register sensor fail");
            saveStartTs();
        } else {
            LogHelper.error("HardwareStepDetector", "sensor manager is null");
        }
        LogHelper.error("HardwareStepDetector", "start, useCount:"
                + userStepCountSensor + ", lastSt:" + this.lastSensorTs
                + ", lastStepCount:" + this.lastSensorStep);
    }

    /**
     * Saves the baseline before unregistering so the next start can continue from the last
     * accepted count.
     */
    public void stop() {
        LogHelper.error("HardwareStepDetector", "stop callback_count : "
                + callbackCount + " , last_ts : " + this.lastSensorTs + " , last_step : " + this.lastSensorStep);
        saveLastState(this.lastSensorTs, this.lastSensorStep);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        callbackCount = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // From the tenth saturated reading in a row on, each further saturated reading is reported
        // and dropped; before that they are still processed as counts.
        if (Float.MAX_VALUE == event.values[0] || saturationValue == event.values[0]) {
            saturatedCount += 1;
        } else {
            saturatedCount = 0;
        }

        if (saturatedCount >= 10) {
            try {
                ReportRequests.reportKeyValues("step_type_switch", "action", 2);
            } catch (Throwable e) {
                LogHelper.error("HardwareStepDetector", "tryKillRunProcessAndRestart fail:" + (e == null ? "null" : e.getMessage()));
            }
            return;
        }

        // Clamps negatives and infinity to 0, so the decrease branch below only ever sees a count
        // of 0 or more.
        float currentStep = clampStep(event.values[0]);
        //当前时间
        long curTime = System.currentTimeMillis();
        callbackCount += 1;
        callbackLogIndex += 1;
        if (callbackLogIndex >= 20) {
            LogHelper.error("HardwareStepDetector", "onSensorChanged, currentStep:"
                    + currentStep + ", last_step:" + lastSensorStep + " , curTime : "
                    + curTime + " , mCallbackCount :" + callbackCount + " , mIndexCallback:"
                    + callbackLogIndex + " , m_lLastSensorTs : " + lastSensorTs);
            callbackLogIndex = 0;
        }

        // Runs before the baseline changes, so it compares against the count from the previous
        // accepted reading.
        if (this.reportEnabled)
            reportHalfHourStep(curTime, currentStep);
        // No baseline: the boot time is derived from elapsedRealtime. If the boot was today, the
        // whole count is steps since boot and is credited over boot..now. If the boot was earlier
        // and resetPending is set, nothing is credited and the count only becomes the baseline;
        // otherwise the whole count is credited over boot..now and split across days as needed.
        if (this.lastSensorTs == 0) {
            this.lastSensorTs = DateUtil.getDayStart(curTime);
            long bootTimeMills = curTime - SystemClock.elapsedRealtime();
            if (DateUtil.isSameDay(bootTimeMills, curTime)) {
                LogHelper.error("HardwareStepDetector", "boot time:" + bootTimeMills + " curTime:" + curTime + " curStep:" + currentStep);
                this.pendingStep = currentStep;
                this.lastSensorTs = bootTimeMills;
            } else {
                if (this.resetPending) {
                    this.pendingStep = 0;
                } else {
                    this.pendingStep = currentStep;
                    this.lastSensorTs = bootTimeMills;
                }
            }
            this.lastSensorStep = currentStep;
            distributeSteps(this.lastSensorTs, curTime);
            // lastSensorTs was passed as the range start above, so it may only move to now after
            // the call.
            this.lastSensorTs = curTime;
            saveLastState(curTime, currentStep);
        } else if (currentStep - lastSensorStep >= minStepIncrement) {
            pendingStep = currentStep - lastSensorStep;
            this.lastSensorStep = currentStep;
            distributeSteps(this.lastSensorTs, curTime);
            this.lastSensorTs = curTime;
            saveLastState(curTime, currentStep);
        } else if (currentStep < lastSensorStep && currentStep >= 0) {
            try {
                LogHelper.error("HardwareStepDetector", "onSensorChanged, else curStep:"
                        + currentStep + ", curTime : " + curTime
                        + " , m_fLastSensorStepCnt : " + lastSensorStep
                        + " , mCallbackCount : " + callbackCount + " ,last : "
                        + lastSensorTs);
            } catch (Throwable e) {
            }

            // E.g. baseline 8000 and reading 120 credit 120 steps; a reading of 15000 after a
            // higher baseline is only stored.
            if (currentStep < stepCeiling) {
                pendingStep = currentStep;
                distributeSteps(this.lastSensorTs, curTime);
            }
            this.lastSensorStep = currentStep;
            this.lastSensorTs = curTime;
            saveLastState(curTime, currentStep);
        } else {
            // Rises under minStepIncrement and unchanged counts end here without touching the
            // baseline, so they still count once the total rise reaches the threshold.
            return;
        }
        // Reached only after a reading changed the baseline; any failure is ignored.
        try {
            AppConfig.getInstance().enableHardwareStepCallback();
        } catch (Throwable e) {
        }
    }


    /**
     * Samples long silences: when more than 30 minutes passed since the previous callback and the
     * count rose, accounts whose uid modulo 100 is 10 report the gap in seconds and the time.
     * lastCallbackTs is updated even if the report fails.
     */
    private void reportHalfHourStep(long ts, float currentStep) {
        try {
            if ((ts - this.lastCallbackTs > 30 * 60 * 1000)
                    && (currentStep - lastSensorStep > 0)
                    && (AccountHelper.getUid() % 100 == 10)) {
                ReportRequests.reportKeyValues("step_type_switch", "step_callback_half_hour",
                        (ts - this.lastCallbackTs) / 1000, "ts", ts / 1000);
            }
        } catch (Throwable e) {
            LogHelper.error("HardwareStepDetector", "step_type_switch report fail:" + e.getMessage());
        }
        this.lastCallbackTs = ts;
    }

    /**
     * Consumes pendingStep for the range st..et. A count at or above justStepMax is capped at 3
     * per second, with the range rounded up by one second; e.g. 12000 steps over 10 minutes give
     * 601 s and are cut to 1803. A range that starts before the midnight preceding et is split by
     * day; otherwise it is reported whole.
     */
    private void distributeSteps(long st, long et) {
        LogHelper.error("HardwareStepDetector", "onSensorChanged, calcuSuc stepCnt:"
                + this.pendingStep + ", st : " + st + " , et : " + et
                + " , m_lLastSensorTs : " + this.lastSensorTs
                + " , m_fLastSensorStepCnt : " + lastSensorStep);
        if (pendingStep > 0) {
            if (pendingStep >= justStepMax) {
                ReportRequests.reportNoop("report_step_just", "ok");

                long duration = (et - st + 1000) / 1000;
                if (duration <= 0)
                    duration = 1;
                if (pendingStep / duration > 3)
                    pendingStep = 3 * duration;
            }
            long dayStart = DateUtil.getDayStart(et);
            if (st < dayStart) {
                LogHelper.error("HardwareStepDetector", "onSensorChanged, stepCnt:"
                        + this.pendingStep + " , st < dayBegin");
                try {
                    splitAcrossDays(st, et, dayStart);
                } catch (Throwable e) {
                    LogHelper.error("HardwareStepDetector", "divideStep err:" + e.getMessage());
                }
            } else {
                this.stepListener.onStepsReported((int) this.pendingStep, st, et);
            }
            // Cleared even when splitting failed, in which case those steps are not reported.
            this.pendingStep = 0;
        }
    }

    /**
     * Shares pendingStep between the day before dayStart and the day of et, reporting each part on
     * its own side of midnight with timeGapMs margins. Parts are rounded up independently, so
     * their total can exceed the pending count by a few steps.
     */
    private void splitAcrossDays(long st, long et, long dayStart) {
        ReportRequests.reportKeyValues("hardware_step", "action", "divideStep", "st", st, "duration",
                (et - st) / 60000L, "step", this.pendingStep);
        // Under an hour: half to each side, e.g. 7 steps give 4 and 4.
        if (et - st < 3600000L) {//1小时内
            this.stepListener.onStepsReported((int) (this.pendingStep + 1) / 2, st, dayStart - timeGapMs);
            this.stepListener.onStepsReported((int) (this.pendingStep + 1) / 2, dayStart + timeGapMs, et);
            LogHelper.error("HardwareStepDetector", "divideStep,et - st < TimeUtil.kHourMillis");
        } else if (et - st > 86400000L) {
            // Only reached when the gap exceeds one day; dayCount counts the full days between. 95% of the
            // steps is weighted by assumed active time: the first day less its last hour, the
            // current day less its first 6 hours, and 17 hours for each full day between. The
            // other 5% is split with weight 1 per day. Example: 1000 steps from 20:00 to 10:00 two
            // days later gives 3h, 17h and 4h, so 119+17, 673+17 and 159+17 steps.
            int dayCount = (int) ((dayStart - DateUtil.getDayStart(st) + 43200000L) / 86400000L) - 1;
            long curDayDuration = et - dayStart;
            long firstDayDuration = DateUtil.getDayStart(st) + 86400000L - st;
            LogHelper.logError("HardwareStepDetector", "st:", st, ",et:", et, ",dayCount:", dayCount, ",curDayDuration:",
                    curDayDuration, ",firstDayDuration:", firstDayDuration);
            if (dayCount > 0) {
                final double percent = 0.95;
                int divideStep = (int) Math.ceil(this.pendingStep * percent);
                int otherStep = (int) Math.ceil(this.pendingStep - divideStep);
                long firstDayDivideDuration = DateUtil.getDayStart(st) + 86400000L - st - 1 * 3600000L;
                if (firstDayDivideDuration < 0) {
                    firstDayDivideDuration = 0;
                }
                long curDayDivideDuration = curDayDuration - 6 * 3600000L;
                if (curDayDivideDuration < 0) {
                    curDayDivideDuration = 0;
                }
                long dayCountDivideDuration = (long) (dayCount) * (24 - 7) * 3600000L;
                LogHelper.logError("HardwareStepDetector", "divideStep:", divideStep, ",otherStep:", otherStep, ",firstDayDivideDuration:",
                        firstDayDivideDuration, ",curDayDivideDuration:", curDayDivideDuration, ",dayCountDivideDuration:", dayCountDivideDuration);
                long sumDivideDuration = firstDayDivideDuration + curDayDivideDuration + dayCountDivideDuration;
                int firstDayDivideStep = (int) Math.ceil(firstDayDivideDuration / (float) sumDivideDuration * divideStep);
                int dayCountDivideStep = (int) Math.ceil(dayCountDivideDuration / (float) sumDivideDuration * divideStep);
                int curDayDivideStep = (int) Math.ceil(curDayDivideDuration / (float) sumDivideDuration * divideStep);
                int firstDayOtherDuration = 1;
                int dayCountOtherDuration = dayCount * 1;
                int curDayOtherDuration = 1;
                float sumOtherDuration = firstDayOtherDuration + dayCountOtherDuration + curDayOtherDuration;
                int firstDayOtherStep = (int) Math.ceil(otherStep * (firstDayOtherDuration / sumOtherDuration));
                int dayCountOtherStep = (int) Math.ceil(otherStep * (dayCountOtherDuration / sumOtherDuration));
                int curDayOtherStep = (int) Math.ceil(otherStep * (curDayOtherDuration / sumOtherDuration));
                LogHelper.logError("HardwareStepDetector", "firstDayDivideStep:", firstDayDivideStep, ",dayCountDivideStep:", dayCountDivideStep, ",curDayDivideStep:", curDayDivideStep, ",firstDayOtherDuration:", firstDayOtherDuration
                        , ",dayCountOtherDuration:", dayCountOtherDuration, ",sumOtherDuration:", sumOtherDuration);
                long firstDayEnd = DateUtil.getDayStart(st) + 86400000L;
                this.stepListener.onStepsReported(firstDayDivideStep + firstDayOtherStep, st, firstDayEnd - timeGapMs);
                // Integer division happens before the ceiling, so each middle day gets the
                // truncated average of their combined share.
                int everyDayDivideStep = (int) Math.ceil((dayCountDivideStep + dayCountOtherStep) / dayCount);
                // Stops early if a day would start at or after today's midnight.
                for (int index = 0; index < dayCount; index++) {
                    long dayBegin = firstDayEnd + index * 86400000L;
                    if (dayBegin >= dayStart)
                        break;
                    this.stepListener.onStepsReported(everyDayDivideStep, dayBegin + timeGapMs, dayBegin + 86400000L - timeGapMs);
                }
                this.stepListener.onStepsReported(curDayDivideStep + curDayOtherStep, DateUtil.getDayStart(et) + timeGapMs, et);
            }else{
                // More than a day apart but with no full day in between, e.g. 20:00 to 22:00 the
                // next day: the same two-day rules as for shorter gaps apply.
                if (isNightHour(et)) {
                    if (dayStart - st < 3600000L) {//凌晨00:00到06:00内 并且 curDayBegin - st - DateUtil.kHourMillis <= 0
                        this.stepListener.onStepsReported((int) (this.pendingStep + 1) / 2, st, dayStart - timeGapMs);
                        this.stepListener.onStepsReported((int) (this.pendingStep + 1) / 2, dayStart + timeGapMs, et);
                        LogHelper.error("HardwareStepDetector", "divideStep,isNight,et - st < TimeUtil.kHourMillis");
                    } else {//凌晨00:00到06:00  并且 dayStart - st - DateUtil.kHourMillis > 0
                        final double divideRate = 0.95;
                        int preDayStepNum = (int) Math.ceil(this.pendingStep * divideRate);
                        int curDayStepNum = (int) Math.ceil(this.pendingStep * (1 - divideRate));
                        this.stepListener.onStepsReported(preDayStepNum, st, dayStart - timeGapMs);
                        this.stepListener.onStepsReported(curDayStepNum, dayStart + timeGapMs, et);
                        LogHelper.error("HardwareStepDetector", "divideStep,isNight,et - st > TimeUtil.kHourMillis");
                    }
                } else {
                    long preDuration = dayStart - st - 3600000L;
                    if (preDuration <= 0) {
                        final double divideRate = 1 - 0.95;
                        int preDayStepNum = (int) Math.ceil(this.pendingStep * divideRate);
                        int curDayStepNum = (int) Math.ceil(this.pendingStep * (1 - divideRate));
                        this.stepListener.onStepsReported(preDayStepNum, st, dayStart - timeGapMs);
                        this.stepListener.onStepsReported(curDayStepNum, dayStart + timeGapMs, et);
                        LogHelper.error("HardwareStepDetector", "divideStep,curDayBegin - st <= TimeUtil.kHourMillis");
                    } else {
                        long curDuration = et - dayStart - 3600000L * (24 - 18);
                        double percent = 0.95;
                        int dayStep = (int) Math.ceil(this.pendingStep * percent);
                        int preDayStepNum = (int) Math.ceil(dayStep * (preDuration / (float) (preDuration + curDuration)));
                        int curDayStepNum = (int) Math.ceil(dayStep - preDayStepNum);
                        this.stepListener.onStepsReported((int) (preDayStepNum + (this.pendingStep - dayStep + 1) / 2), st, dayStart - timeGapMs);
                        this.stepListener.onStepsReported((int) (curDayStepNum + (this.pendingStep - dayStep + 1) / 2), dayStart + timeGapMs, et);
                        LogHelper.error("HardwareStepDetector", "divideStep,curDayBegin - st > TimeUtil.kHourMillis,preDuration:" + preDuration + ",curDuration:" + curDuration);
                    }
                }
            }
        } else {
            // Between one hour and one day. If et falls between 00:00 and 06:59, the walk is taken
            // as late-night: within an hour of midnight both sides get half, otherwise about 95%
            // goes to the previous day and about 5% to today.
            if (isNightHour(et)) {
                if (dayStart - st < 3600000L) {//凌晨00:00到06:00内 并且 curDayBegin - st - DateUtil.kHourMillis <= 0
                    this.stepListener.onStepsReported((int) (this.pendingStep + 1) / 2, st, dayStart - timeGapMs);
                    this.stepListener.onStepsReported((int) (this.pendingStep + 1) / 2, dayStart + timeGapMs, et);
                    LogHelper.error("HardwareStepDetector", "divideStep,isNight,et - st < TimeUtil.kHourMillis");
                } else {//凌晨00:00到06:00  并且 dayStart - st - DateUtil.kHourMillis > 0
                    final double divideRate = 0.95;
                    int preDayStepNum = (int) Math.ceil(this.pendingStep * divideRate);
                    int curDayStepNum = (int) Math.ceil(this.pendingStep * (1 - divideRate));
                    this.stepListener.onStepsReported(preDayStepNum, st, dayStart - timeGapMs);
                    this.stepListener.onStepsReported(curDayStepNum, dayStart + timeGapMs, et);
                    LogHelper.error("HardwareStepDetector", "divideStep,isNight,et - st > TimeUtil.kHourMillis");
                }
            } else {
                // Daytime et: if st was in the previous day's last hour, about 5% goes there and
                // 95% to today. Otherwise 95% is split by the previous day's time before 23:00
                // against today's time after 06:00, and the rest is halved between both; e.g.
                // 21:00 to 09:00 weighs 2 h against 3 h, giving the previous day about 40% of the
                // 95%.
                long preDuration = dayStart - st - 3600000L;
                if (preDuration <= 0) {
                    final double divideRate = 1 - 0.95;
                    int preDayStepNum = (int) Math.ceil(this.pendingStep * divideRate);
                    int curDayStepNum = (int) Math.ceil(this.pendingStep * (1 - divideRate));
                    this.stepListener.onStepsReported(preDayStepNum, st, dayStart - timeGapMs);
                    this.stepListener.onStepsReported(curDayStepNum, dayStart + timeGapMs, et);
                    LogHelper.error("HardwareStepDetector", "divideStep,curDayBegin - st <= TimeUtil.kHourMillis");
                } else {
                    long curDuration = et - dayStart - 3600000L * (24 - 18);
                    double percent = 0.95;
                    int dayStep = (int) Math.ceil(this.pendingStep * percent);
                    int preDayStepNum = (int) Math.ceil(dayStep * (preDuration / (float) (preDuration + curDuration)));
                    int curDayStepNum = (int) Math.ceil(dayStep - preDayStepNum);
                    this.stepListener.onStepsReported((int) (preDayStepNum + (this.pendingStep - dayStep + 1) / 2), st, dayStart - timeGapMs);
                    this.stepListener.onStepsReported((int) (curDayStepNum + (this.pendingStep - dayStep + 1) / 2), dayStart + timeGapMs, et);
                    LogHelper.error("HardwareStepDetector", "divideStep,curDayBegin - st > TimeUtil.kHourMillis,preDuration:" + preDuration + ",curDuration:" + curDuration);
                }
            }
        }
    }

    /**
     * True for hours 0 through 6, i.e. from midnight until 06:59:59 of et's day.
     */
    private boolean isNightHour(long et) {
        long hour = (et - DateUtil.getDayStart(et)) / 3600000L;
        return (hour < 0 || hour > 6) ? false : true;
    }

    /**
     * Estimates steps for st..et from history. Gaps under 30 minutes or over two days get nothing.
     * The average is over the days in the week before st's day that have a positive step count;
     * with none, 0/0f gives NaN, which casts to 0, so the early return also covers that case. The
     * gap is then walked day by day, each piece ending one ms before the next midnight or at et.
     */
    private void supplyMissingSteps(long st, long et) {
        LogHelper.logError("HardwareStepDetector", "supplyStep,st:", st, ",et:", et);
        long duration = et - st;
        final int supplyLimitTime = 1 * 30 * 60000;
        if (duration < supplyLimitTime)
            return;
        final long seccssionMax = 2 * 86400000L;
        if (duration <= seccssionMax) {
            long dayStart = DateUtil.getDayStart(st);
            List<GroupRunStep> stepList = StepDatabase.getInstance(AppContext.getApplication())
                    .queryRecords(dayStart - 604800000L, dayStart);
            int sumStep = 0;
            int sumDaysCount = 0;
            for (int index = 0; index < stepList.size(); index++) {
                GroupRunStep activity = stepList.get(index);
                if (activity.getStep() > 0) {
                    sumStep += activity.getStep();
                    sumDaysCount += 1;
                }
            }
            int averageStep = (int) Math.ceil(sumStep / (float) (sumDaysCount));
            LogHelper.logError("HardwareStepDetector", "sumStep:", sumStep, ",sumDaysCount:", sumDaysCount, ",averageStep:", averageStep);
            if (averageStep <= 0)
                return;
            long cursorTime = st;
            while (cursorTime < et) {
                long sameDayEt = DateUtil.getDayStart(cursorTime) + 86400000L;
                sameDayEt = (sameDayEt >= et) ? et : sameDayEt;
                supplySameDaySteps(cursorTime, (sameDayEt - 1), averageStep);
                cursorTime = sameDayEt;
            }
            ReportRequests.reportKeyValues("hardware_step", "action", "supplyStep", "st", st, "duration",
                    duration / 60000L, "stepCnt", averageStep);
        }
    }

    /**
     * Estimates one day's piece from the average: about 95% is spread over a 17-hour active window
     * from 06:00 to 23:00, scaled by how much of it st..et covers. Half of the remaining share is
     * added when the piece starts before 07:00 (the window then starts at 06:00), and half when it
     * reaches the day's last hour. Example: a whole day with an average of 1000 gives 950 plus 25
     * plus 25, so 1000 steps, then the 3-steps-per-second cap applies.
     */
    private void supplySameDaySteps(long st, long et, int averageStep) {
        LogHelper.logError("HardwareStepDetector", "supplySameDayStep st:", st, ",et:", et, ",averageStep:", averageStep);
        if (DateUtil.isSameDay(st, et)) {
            double percent = 0.95;
            long curDivideStep = (long) (Math.ceil(averageStep * percent));
            long divideSt = st;
            long divideEt = et;
            long supplyStep = 0;
            if (isNightHour(st)) {
                divideSt = DateUtil.getDayStart(st) + 6 * 3600000L;
                supplyStep += (averageStep - curDivideStep + 1) / 2;
            }
            final int nightHours = 1 * 3600000;
            if (DateUtil.getDayStart(st) + 86400000L - et <= nightHours) {
                divideEt = DateUtil.getDayStart(st) + 86400000L - nightHours;
                supplyStep += (averageStep - curDivideStep + 1) / 2;
            }
            // 17 hours in milliseconds
            float offset = 6.12E7f;
            // The window length is floored at 0, so a piece lying wholly inside the night
            // contributes only the added half shares.
            int divideStep = (int) (Math.ceil(curDivideStep * (Math.max(0L, divideEt - divideSt) / offset)));
            LogHelper.logError("HardwareStepDetector", "curDivideStep:", curDivideStep, ",divideSt:", divideSt, ",divideEt:", divideEt, ",divideStep:", divideStep, ",supplyStep:", supplyStep);
            supplyStep += divideStep;
            long duration = (et - st + 1000) / 1000;
            if (duration <= 0)
                duration = 1;
            if (supplyStep / duration > 3)
                supplyStep = 3 * duration;
            if (stepListener != null)
                stepListener.onStepsReported((int) supplyStep, st, et);
            else
                LogHelper.error("HardwareStepDetector", "listener is null");
        } else {
            LogHelper.error("HardwareStepDetector", "st et is not same day");
        }
    }

    /**
     * Maps positive infinity, the only float above Float.MAX_VALUE, and negative values to 0;
     * other values pass through.
     */
    private float clampStep(float step) {
        if (step > Float.MAX_VALUE) {
            step = 0.0f;
        }
        if (step < 0.0f) {
            step = 0.0f;
        }
        return step;
    }

}
