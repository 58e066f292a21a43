/*
 * Works out today's step count from the foot record database, caches it for thirty seconds, and
 * keeps the server-side today count and its day in the per-user preference store. getCurrentSteps
 * compares the recorded steps with the steps summed in the step database; on a full update it
 * records the shortfall as a check step, otherwise it restarts automatic step counting.
 * getTodayStepCount resets the stored online count when the stored day is not today, seeding it
 * from a forced getCurrentSteps.
 */
package com.talsaro.sport.health.appconfig;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.health.base.steps.StepDatabase;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.preference.PreferenceStore;

/**
 * 步数统计类
 */
public class StepCounter
{
    /**
     * Shared across callers; a lastQueryTime of 0 forces the next call to query the database.
     */
    static int cachedSteps;
    static long lastQueryTime;

    /**
     * 获取当前的步数
     *
     * @param fullUpdate 是否全量更新
     * @return
     */
    public static int getCurrentSteps(boolean fullUpdate)
    {
        if (fullUpdate) {
            lastQueryTime = 0;
        }
        int stepCount = cachedSteps;
        long curTs = System.currentTimeMillis();
        // Example: after a query at time t, a call at t+20 s returns cachedSteps, while a call at
        // t+31 s queries again.
        if (curTs - lastQueryTime > 30 * 1000) {
            lastQueryTime = curTs;
            stepCount = FootRecordDbHelper.getInstance().getDaySteps(curTs);
            boolean stepCountError = false;
            // A negative count is treated as an error: it is clamped to 0 and flagged so a full
            // update will not add steps on top of it.
            if (stepCount < 0) {
                stepCountError = true;
                stepCount = 0;
            }
            StepDatabase database = StepDatabase.getInstance(AppContext.getContext());
            int stepsInAction = database.sumStepsOfDay(curTs);
            //patch
            if (stepCount < stepsInAction) {
                if (fullUpdate) {
                    if (!stepCountError) {//本地步数不是异常数据
                        int recordedSteps = getStepsAt(curTs);
                        if (recordedSteps < stepsInAction) {//已记录步数小于运动步数时，补足至运动步数
                            if (recordedSteps != -1) { //  -1 表示数据库中没有步数数据，不再进行数据添加操作
                                // Example: recorded 800, summed 1000 → adds a 200-step check
                                // record and returns 1000.
                                FootRecordDbHelper.getInstance().addCheckStep(stepsInAction - stepCount, curTs);
                                stepCount += stepsInAction - stepCount;
                            }
                        }
                    }
                } else {
                    // 本地步数少于运动步数，重新启动计步
                    RunNavigator.getInstance().getAutoStepStarter().start(AppContext.getContext());
                }
            }
            // The cache is updated only on the query path, after any correction.
            cachedSteps = stepCount;
        }
        return stepCount;
    }

    /**
     * 保存当前天的线上步数
     *
     * @param step
     */
    public static void saveTodayStepCount(int step)
    {
        PreferenceStore prefStore = DataSyncManager.getPrefStore();
        prefStore.putInt("today_user_step_count", step);
    }

    /**
     * 保存有步数数据的当前日Day
     *
     * @param stepDay
     */
    public static void saveStepDay(long stepDay)
    {
        PreferenceStore prefStore = DataSyncManager.getPrefStore();
        prefStore.putLong("user_step_count_day", stepDay);
    }

    /**
     * The last millisecond of the day last checked; 0 at start, so the first call always checks
     * the stored day.
     */
    private static long nextDayBegin;

    /**
     * 获取当前天的线上步数
     */
    public static int getTodayStepCount()
    {
        final PreferenceStore prefStore = DataSyncManager.getPrefStore();
        final long now = System.currentTimeMillis();
        if (now > nextDayBegin) {
            final long dayBegin = DateUtil.getDayStart(now);
            nextDayBegin = dayBegin + 86400000L - 1;

            long stepDay = prefStore.getLong("user_step_count_day", 0);
            DebugLog.error("stepsync","syncNetGoal -> recordDay : "+stepDay+"  dayBegin : "+dayBegin);

            //如果保存的当前天数偏移日期非当前天，则置线上当前天步数
            if (stepDay != dayBegin) {
                // The day marker is written before the steps are computed; this call returns 0
                // even though it stores the current step count, or 0 if that is negative.
                prefStore.putLong("user_step_count_day", dayBegin);
                int cSteps = StepCounter.getCurrentSteps(true);
                DebugLog.error("stepsync","syncNetGoal  ecordDay != dayBegin -> curStep : "+cSteps );
                prefStore.putInt("today_user_step_count", cSteps >0 ?cSteps:0);
                return 0;
            }
        }
        return prefStore.getInt("today_user_step_count", 0);
    }


    /**
     * 获取指定时间的步数,如果有指定时间数据，则返回对应数据，无指定时间数据，则返回-1。
     *
     * @param timeStamp
     * @return
     */
    public static int getStepsAt(long timeStamp)
    {
        int steps = FootRecordDbHelper.getInstance().getDaySteps(timeStamp);
        // Database errors come back as negative values and are mapped to -1, the same value used
        // for a day with no data.
        if (steps < 0) return -1;
        return steps;
    }
}
