/*
 * Drives ActivityInnerRecordReview for indoor runs of kind 1. Opened by RunFinisher at a run's
 * end, it shows the distance and lets the user correct it within limits set by the step count. It
 * saves the corrected distance and uploads it on back. Opened from the history timeline, it hides
 * correction, shares with a reward and deletes the run both locally and on the server.
 */
package com.talsaro.sport.history.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.controller.RunFinisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import backend.AppCalls;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ActivityInnerRecordReviewTest {

    /**
     * Half an hour ago in seconds, used as the local id and time of the saved run.
     */
    private final long start = System.currentTimeMillis() / 1000 - 1800;

    @Before
    public void setUp() {
        HistoryUser.logIn();
    }

    /** The review InnerRunActivity opens when a 4000-step indoor run ends (through RunFinisher). */
    private ActivityInnerRecordReview reviewAtRunEnd(long localId, double distance) {
        HistoryUser.saveRun(1, localId, distance, 1200, 3, 0, new ArrayList<>());
        Activity run = Robolectric.buildActivity(Activity.class).setup().get();
        // The 4000 passed here is the step count that sets the correction range and the step
        // length.
        RunFinisher.getInstance().finishRun(run, localId, 1, -1, true, true, 4000);
        // The review is built from the intent that RunFinisher started on the finishing activity.
        return Robolectric.buildActivity(ActivityInnerRecordReview.class,
                shadowOf(run).getNextStartedActivity()).setup().get();
    }

    private static String distanceShown(Activity review) {
        return ((TextView) review.findViewById(R.id.tv_total_distance)).getText().toString();
    }

    /** Opens the correction dialog and confirms the given km. */
    private static Dialog correct(Activity review, String km) {
        review.findViewById(R.id.editor_action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_inner_input)).setText(km);
        dialog.findViewById(R.id.yes).performClick();
        // Idles the main looper so work queued by the confirm click runs before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void correctedDistanceIsSavedAndUploaded() {
        ActivityInnerRecordReview review = reviewAtRunEnd(start, 3000);
        assertEquals("3.00", distanceShown(review));

        Dialog dialog = correct(review, "4");
        assertFalse(dialog.isShowing());
        assertEquals("4.00", distanceShown(review));
        assertEquals(1.0f, AppConfig.getInstance().getStepLength(), 0.001f); // 4000 m / 4000 steps

        // Back ends the review; the test then waits for the upload of the corrected run, found on
        // the server by its start time.
        review.onBackPressed();
        assertTrue(review.isFinishing());
        AppCalls.idleUntil("corrected run on the server", () -> {
            Map<String, Object> row = Store.find("runs", "time", start);
            // Distance is stored in metres, so 4 km is 4000.0.
            return row != null && (Double) row.get("distance") == 4000.0;
        });
    }

    @Test
    public void distanceCorrectionRefusesOutOfRangeValuesAndShortRuns() {
        ActivityInnerRecordReview review = reviewAtRunEnd(start, 3000);
        // 4000 steps allow 0.4 to 1.2 m a step: 1.60 to 4.80 km.
        Dialog dialog = correct(review, "4.9");
        assertEquals("string_253", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("3.00", distanceShown(review));

        // A 40 m run, started 60 s later so it is a separate record, refuses correction as soon as
        // the editor is tapped.
        ActivityInnerRecordReview shortRun = reviewAtRunEnd(start + 60, 40);
        shortRun.findViewById(R.id.editor_action).performClick();
        assertEquals("string_252", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedRunFromTheHistoryIsSharedAndDeleted() {
        // The run exists on the server first so its server id can be linked to the local record.
        Map<String, Object> onServer = Store.insert("runs", Store.row("user_id", AccountHelper.getUid(), "kind_id", 1L,
                "distance", 3000.0, "cost_time", 1200L, "status", 0L, "time", start, "caloric", 150.0));
        HistoryUser.saveRun(1, start, 3000, 1200, 2, (Long) onServer.get("id"), new ArrayList<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityInnerRecordReview review = Robolectric.buildActivity(ActivityInnerRecordReview.class,
                HistoryUser.tapNewestInTimeline(ActivitySportTimeline.kSportTypeRun)).setup().get();
        assertEquals("3.00", distanceShown(review));
        assertEquals(View.GONE, review.findViewById(R.id.editor_action).getVisibility()); // only at a run's end

        // Share, hand over the image and wait for the reward request's answer; one reward row
        // results.
        review.findViewById(R.id.share_action).performClick();
        HistoryUser.sharedImage(review);
        HistoryUser.awaitShareRewardAnswer();
        assertEquals(1, Store.select("share_rewards", "user_id", AccountHelper.getUid()).size());

        review.findViewById(R.id.navi_action_complete).performClick();
        // Confirms the delete with the dialog's right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        // Waits for the review to finish, then checks that the server row and the local kind-1
        // record are gone.
        AppCalls.idleUntil("deleted on the server", () -> review.isFinishing());
        assertEquals(null, Store.get("runs", (Long) onServer.get("id")));
        assertTrue(RunnerDbHelper.getInstance().queryRecordsBySportType(start - 1, start + 1, 1).isEmpty());
    }
}
