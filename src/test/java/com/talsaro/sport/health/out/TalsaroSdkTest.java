/*
 * Stores today's day start and a step count of 4321. It then checks that getTempRunAim reports
 * those steps with a 1500-step target for Deamon mode, and no distance with a 1000 target for Run
 * mode.
 */
package com.talsaro.sport.health.out;

import static org.junit.Assert.assertEquals;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.data.RunMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalsaroSdkTest {

    @Test
    public void goalsBeforeTheServerAnswersShowTodaysStepsAgainstTheDefaultTargets() {
        // Both the day and the count are set, so the count is tied to today's date.
        StepCounter.saveStepDay(DateUtil.getDayStart(System.currentTimeMillis()));
        StepCounter.saveTodayStepCount(4321);

        HomeData aim = TalsaroSdk.get().getTempRunAim();

        assertEquals(4321, aim.findStepInfo(RunMode.Deamon.code).todaySteps);
        assertEquals(1500, aim.findStepInfo(RunMode.Deamon.code).getTarget());
        assertEquals(0, aim.findStepInfo(RunMode.Run.code).getRunDistance());
        assertEquals(1000, aim.findStepInfo(RunMode.Run.code).getTarget());
    }
}
