/*
 * Checks the step-history day screen with step rows placed on the server and pulled into the
 * phone's step database. One test opens today through the timeline, checks today's steps, the day
 * count and the step total, and expects a share reward. The other stores a reward for today
 * beforehand, so a second share gets none and no reward screen opens.
 */
package com.talsaro.sport.history.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;


import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.steps.StepDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.AppCalls;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ActivityStepRecordReviewV2Test {

    /**
     * Start of today in milliseconds. The step rows are placed relative to it, and the pull is
     * awaited with it.
     */
    private final long today = DateUtil.getDayStart(System.currentTimeMillis());
    private Map<String, Object> user;

    /** Steps of today (6000) and yesterday (2500) are on the server and pulled into the history. */
    @Before
    public void setUp() {
        user = HistoryUser.logIn();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // One row at 01:00 yesterday (2500 steps) and one at 01:00 today (6000 steps). run_ts is
        // stored in seconds, and local_date is formatted from the same instant in the default time
        // zone.
        for (long[] s : new long[][]{{today - 86400000L + 3600000L, 2500}, {today + 3600000L, 6000}}) {
            Store.insert("steps", Store.row("user_id", user.get("id"), "run_ts", s[0] / 1000, "cost_time", 600L,
                    "step", s[1], "foot_type", "", "timezone", "", "local_date", day.format(new Date(s[0])), "runner_id", 1L));
        }
        // The pull is asynchronous. Waiting until today's sum reaches 6000 ensures today's row has
        // been stored before a test starts.
        DataSyncManager.getPullMgr().tryPull();
        AppCalls.idleUntil("steps pulled", () ->
                StepDatabase.getInstance(RuntimeEnvironment.getApplication()).sumStepsOfDay(today) == 6000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shares the day's picture (the framed part of the screen, saved as JPEG). */
    private static void share(ActivityController<ActivityStepRecordReviewV2> review) {
        review.get().findViewById(R.id.share_action).performClick();
        HistoryUser.sharedImage(review.get());
    }

    @Test
    public void dayOfTheStepHistoryIsSharedForAReward() {
        ActivityController<ActivityStepRecordReviewV2> review = Robolectric.buildActivity(
                ActivityStepRecordReviewV2.class, HistoryUser.tapNewestInTimeline(ActivitySportTimeline.kSportTypeStep)).setup();
        AppCalls.idleUntil("share info", () ->
                review.get().findViewById(R.id.record_review3_data_container).getVisibility() == View.VISIBLE);
        assertEquals("6000", text(review.get(), R.id.record_review3_step_data));
        // Two days with steps, and 2500 + 6000 = 8500 steps in all.
        assertEquals("2", text(review.get(), R.id.record_review3_data_first_val));   // days walked
        assertEquals("8500", text(review.get(), R.id.record_review3_data_third_val)); // all steps

        share(review);
        HistoryUser.assertShareRewardShownOnReturn(review);
    }

    @Test
    public void aSecondShareTheSameDayGetsNoReward() {
        // A reward already drawn today makes the server refuse the next draw.
        Store.insert("share_rewards", Store.row("user_id", user.get("id"),
                "local_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "reward", 100L));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the screen directly for today with 6000 steps, instead of going through the
        // timeline.
        ActivityStepRecordReviewV2.open(home, today, 6000, false);
        ActivityController<ActivityStepRecordReviewV2> review = Robolectric.buildActivity(
                ActivityStepRecordReviewV2.class, shadowOf(home).getNextStartedActivity()).setup();

        share(review);
        HistoryUser.awaitShareRewardAnswer(); // refused with code 17
        // A reward screen would start on returning to the screen. Here none may start, and the
        // server still holds only the one earlier reward.
        review.pause().resume();
        assertNull(shadowOf(review.get()).getNextStartedActivity());
        assertEquals(1, Store.select("share_rewards", "user_id", user.get("id")).size());
    }
}
