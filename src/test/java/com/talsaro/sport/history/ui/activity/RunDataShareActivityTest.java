/*
 * Follows a pulled run from its detail screen to the share screen, then shares the trail image and
 * the long image of the run. The first share must bring up the reward on return. The second must
 * produce a different file, and its reward answer is awaited so it cannot reach the next test's
 * user.
 */
package com.talsaro.sport.history.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talsaro.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

import backend.AppCalls;

@RunWith(RobolectricTestRunner.class)
public class RunDataShareActivityTest {

    /** Taps the share button of the tab on show: the JPEG handed to the share sheet. */
    private static File shareShownTab(Activity share) {
        // The tabs are the siblings of sport_long inside one parent.
        ViewGroup tabs = (ViewGroup) share.findViewById(R.id.sport_long).getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Only the tab on show that has its own share button is tapped.
            if (tab.getVisibility() == View.VISIBLE && tab.findViewById(R.id.layout_share) != null) {
                tab.findViewById(R.id.layout_share).performClick();
            }
        }
        return HistoryUser.sharedImage(share);
    }

    @Test
    public void trailAndLongImagesOfARunAreSharedForAReward() {
        Map<String, Object> user = HistoryUser.logIn();
        ActivityRunData data = HistoryUser.openPulledRun(HistoryUser.runOnServer(user, System.currentTimeMillis() / 1000 - 7200));
        AppCalls.idleUntil("track drawn", () -> !ActivityRunDataTest.kmRows(data).isEmpty());
        data.findViewById(R.id.layout_share).performClick();
        // The share screen opens asynchronously, so the test peeks until an intent is queued
        // before taking it.
        AppCalls.idleUntil("share screen opened", () -> shadowOf(data).peekNextStartedActivity() != null);
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(RunDataShareActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<RunDataShareActivity> share = Robolectric.buildActivity(RunDataShareActivity.class, open).setup();
        // The trail image (map and summary); back from the share sheet, the reward shows.
        File trail = shareShownTab(share.get());
        HistoryUser.assertShareRewardShownOnReturn(share);

        // The long image adds the km rows and the chart.
        share.get().findViewById(R.id.sport_long).performClick();
        // The long image must be written to a new file rather than reusing the trail image.
        assertNotEquals(trail, shareShownTab(share.get()));
        HistoryUser.awaitShareRewardAnswer(); // drawn again (refused), before the next test's user
    }
}
