/*
 * Accumulates how long the recorder runs each day by adding the wall-clock time between timer
 * ticks, and stores the running total in the account cache under todayKey and the day start under
 * a derived key. At a day change, seen at construction or inside a tick, the finished day's start
 * and total go to the yesterday keys; uploadYesterday reports them once and then clears the
 * marker. The same timer drives an optional hardware step soft check: startSoftTest arms it, and
 * after enough ticks the step counter's idle mode starts with the listener from
 * setSoftTestListener.
 */
package com.talsaro.sport.sport.controller;

import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.data.DayCounter;
import com.talsaro.sport.step.StepListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统计每天运动总时间
 */
public class DailyStepRecorder {
    private long interval;
    private String todayKey;
    private String timestampKey;
    private String yesterdayKey;
    private String yesterdayDetailKey;
    private long todayTotal;
    private long lastTick;
    private long dayStart;
    private long dayEnd;
    private Timer2 uploadTimer;
    private boolean enabled = true;
    private int softTestCount = -1;
    private int softTestTicks = 0;
    private boolean softTesting = false;
    private StepListener softTestListener = null;


    /**
     * Restores today's total and compares the stored day start with today's. A different non-zero
     * value means a new day began since the last run, so the old day moves to the yesterday keys
     * and today's count restarts at zero. A stored zero means first use, and only the day start is
     * written.
     */
    public DailyStepRecorder(String todayKey, long interval) {
        this.todayKey = todayKey;
        this.timestampKey = todayKey + "_ts";
        this.yesterdayKey = todayKey + "_yesterday";
        this.yesterdayDetailKey = todayKey + "_yesterday_d";
        this.interval = interval;

        todayTotal = AccountHelper.getCache().getLong(todayKey, 0L);
        long ts = AccountHelper.getCache().getLong(timestampKey, 0L);
        long now = System.currentTimeMillis();

        dayStart = DateUtil.getDayStart(now);
        // 86400000 ms is 24 hours; the first tick after dayEnd triggers the rollover in
        // accumulate.
        dayEnd = dayStart + 86400000L;
        // 每天第一次更新数据
        // 第一次会将yesterday也设置下来
        // and update ts prepare for next day
        if (ts != 0 && ts != dayStart) {
            // backup yesterday timestamp.
            AccountHelper.getCache().putLong(yesterdayKey, ts);

            // store yesterday detail . default it's today
            AccountHelper.getCache().putLong(yesterdayDetailKey, todayTotal);

            AccountHelper.getCache().putLong(timestampKey, dayStart);

            // Clear today's counter.
            AccountHelper.getCache().putLong(todayKey, 0L);
            todayTotal = 0L;
        } else if (0 == ts) {
            AccountHelper.getCache().putLong(timestampKey, dayStart);
        }
    }

    public void uploadYesterday(String locationSdkType) {
        try {
            // -1 means nothing is pending. The marker is cleared only after the report call
            // returns, so a report that throws leaves it set for the next attempt.
            long ts2 = AccountHelper.getCache().getLong(yesterdayKey, -1L);
            if (ts2 > 0) {
                int cnt = 0;
                if (null != locationSdkType) {
                    String locationCountKey = DayCounter.buildKey(locationSdkType, ts2);
                    cnt = DayCounter.getMaxCount(locationCountKey, true);
                }

                long yesterdayDetail = AccountHelper.getCache().getLong(yesterdayDetailKey, -1L);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                // The day is sent as its yyyyMMdd form parsed to an eight-digit integer. The
                // detail is converted from milliseconds to whole seconds, e.g. 90500 ms becomes
                // 90.
                ReportRequests.reportKeyValues(todayKey, "time", Integer.valueOf(fmt.format(new Date(ts2))), "detail",
                        Long.valueOf(yesterdayDetail / 1000L), "location_sdk", cnt);
                AccountHelper.getCache().putLong(yesterdayKey, -1L);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void start() {

        // Repeat calls are ignored while a timer exists; lastTick is reset so time before start is
        // not counted.
        if (uploadTimer != null) {
            return;
        }
        lastTick = System.currentTimeMillis();
        uploadTimer = new Timer2(interval, true) {
            @Override
            protected void onFire() {
                accumulate();
                try {
                    // Soft-test failures are only logged; the time accumulated just before this
                    // call is already saved.
                    runSoftTest();
                } catch (Throwable t) {
                    LogHelper.error("step_service_life_cycle", "saveGpsPoint:" + (t == null ? "null" : t.getMessage()));
                }
            }
        };

        uploadTimer.start();
    }

    private void accumulate() {
        long now = System.currentTimeMillis();
        // Rollover example: lastTick is 30 s before midnight and now is 30 s after. The old day
        // gets its last 30 s and is saved as yesterday, and the new day starts at 30 s. If the gap
        // spans several days, max(lastTick, dayStart) counts only the time since today's start.
        if (now > dayEnd) {
            todayTotal += Math.max(0L, dayEnd - lastTick);

            // Store yesterday's value.
            AccountHelper.getCache().putLong(yesterdayKey, dayStart);
            AccountHelper.getCache().putLong(yesterdayDetailKey, todayTotal);

            // Update new day starting.
            dayStart = DateUtil.getDayStart(now);
            dayEnd = dayStart + 86400000L;
            todayTotal = now - Math.max(lastTick, dayStart);
            lastTick = now;

            // Also store new day timestamp simultaneously.
            AccountHelper.getCache().putLong(timestampKey, dayStart);

        } else {
            todayTotal += now - lastTick;
            lastTick = now;
        }

        // Saved on every tick, so the stored total trails real time by at most one interval.
        AccountHelper.getCache().putLong(todayKey, todayTotal);
    }

    private void runSoftTest() {
        if (!softTesting || !enabled) return;
        // The configured count is read once, on the first armed tick.
        if (-1 == softTestCount) {
            softTestCount = AppConfig.getInstance().getHardwareStepSoftCheck();
        }

        ++softTestTicks;
        // Testing ends on the sixth armed tick, or on the third when the configured count is 1;
        // earlier ticks only count.
        if (softTestTicks >= 6 || (1 == softTestCount && softTestTicks >= 3)) {
            softTesting = false;
        } else {
            return;
        }

        if (AppConfig.getInstance().isHardwareStepCallbackEnabled()) {
            // 已切换为硬件计步器
            return;
        }

        if (softTestListener != null) {
            try {
                StepManager.getInstance().createStepCounter().startIdleMode(softTestListener);
                // The soft check is recorded as enabled only after idle mode starts without
                // throwing.
                AppConfig.getInstance().enableHardwareStepSoftCheck();
            } catch (Throwable t) {
                LogHelper.error("step_service_life_cycle","start detect test fail:"+t.getMessage());
            }
        } else {
            LogHelper.error("step_service_life_cycle","start detect test fail:listener is null");
        }
    }
    /**
     * Disarms and resets the tick count, so the next startSoftTest waits the full number of ticks
     * again, and releases idle mode.
     */
    public void stopSoftTest() {
        softTesting = false;
        softTestTicks = 0;
        StepManager.getInstance().createStepCounter().releaseIdleMode();
        LogHelper.error("step_service_life_cycle","stopSoftTest");
    }
    public void startSoftTest() {
        // prepare hw step soft check
        softTesting = true;

    }

    public void setSoftTestListener(StepListener listener) {
        softTestListener = listener;
    }

    public void stop() {
        if (uploadTimer == null) {
            return;
        }
        // Counts the partial interval since the last tick before cancelling; clearing the timer
        // lets start run again.
        accumulate();
        uploadTimer.cancel();
        uploadTimer = null;
    }
}
