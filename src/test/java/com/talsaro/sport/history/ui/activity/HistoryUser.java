/*
 * Shared steps for the history tests. They log the device user in and clear that user's server
 * rows, place a run on the server, pull it and open it from the timeline, and read the image
 * handed to the share sheet. They also wait for and check the share-reward answer. The server side
 * is the backend.Store tables, and waits go through AppCalls, so every helper needs a running test
 * application.
 */
package com.talsaro.sport.history.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sport.R;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Map;

import backend.AppCalls;
import backend.Store;

/** The history tests' device user, their stored runs and a wait on the main looper. */
final class HistoryUser {
    private HistoryUser() {
    }

    /**
     * Logs in by device: the server's row of that user. It is the same row in every test of one
     * run, so the runs, steps and share rewards earlier tests left for it are dropped first.
     */
    static Map<String, Object> logIn() {
        // The device login must succeed before any uid-based lookup below is meaningful.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        for (String table : new String[]{"runs", "steps", "share_rewards"}) {
            for (Map<String, Object> row : Store.select(table, "user_id", AccountHelper.getUid())) {
                // Rows are removed by their id through the table itself, after being found by
                // user_id.
                Store.table(table).remove(row.get("id"));
            }
        }
        // The returned map is the server's own row for the user, whose id keys that user's runs,
        // steps and rewards.
        return Store.get("users", AccountHelper.getUid());
    }

    /**
     * Waits for the app to have the answer of /sport/v2/draw_share_reward (it notes the time), then
     * drops the note so that the next share's answer can be awaited too.
     */
    static void awaitShareRewardAnswer() {
        SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("Shared_reward", 0);
        AppCalls.idleUntil("share reward answer", () -> shared.getLong("get_share_reward_ts", 0) > 0);
        // commit writes synchronously, so a later wait cannot see this answer's timestamp left
        // over.
        shared.edit().remove("get_share_reward_ts").commit();
    }

    /** After a share: the day's share reward (100) is drawn once, and back from the share sheet its screen opens. */
    static void assertShareRewardShownOnReturn(ActivityController<? extends Activity> screen) {
        awaitShareRewardAnswer();
        assertEquals(1, Store.select("share_rewards", "user_id", AccountHelper.getUid()).size());
        // The reward screen is started on resume, so a pause and resume stands in for returning
        // from the share sheet.
        screen.pause().resume();
        Intent reward = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.talsaro.sporti.activity.RedRewardActivity", reward.getAction());
        assertEquals(100, reward.getIntExtra("red_reward", 0));
    }

    /** A finished run saved on the phone: isup 3 waits for upload, 2 is on the server as runnerId. */
    static void saveRun(int kind, long start, double distance, int costTime, int isup, long runnerId,
                        List<TrackPoint> track) {
        RunRecord run = new RunRecord();
        // The local id and the run time are both start, so a run saved here can be found by its
        // start time.
        run.setLocalId(start);
        run.setKindId(kind);
        run.setTime(start);
        run.setDistance(distance);
        run.setCostTime(costTime);
        run.setLocationSdk(2);
        run.setIsup(isup);
        run.setRunnerId(runnerId);
        RunnerDbHelper.getInstance().saveRecordWithPoints(run, track);
    }

    /**
     * Opens the history timeline on the tab of sportType (as the home screen does) and taps its
     * newest entry (row 1, under the month's head): the intent of the screen it opens.
     */
    static Intent tapNewestInTimeline(int sportType) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySportTimeline.openActivitySportTimeLine(home, sportType);
        ActivitySportTimeline timeline = Robolectric.buildActivity(ActivitySportTimeline.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = timeline.findViewById(R.id.timeline_view_pager);
        View tab = ((ActivitySportTimeline.TabAdapter) pager.getAdapter()).getItem(sportType).getView();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) tab.findViewById(R.id.recylerview_sport_timeline)).getRecyclerView();
        // Without a measure and layout the list has no view holders, and
        // findViewHolderForAdapterPosition would return null. 1080 by 1920 gives it a full screen
        // of rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the month header, so position 1 is the newest entry.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_sport_data).performClick();
        return shadowOf(timeline).getNextStartedActivity();
    }

    /** A 2.2 km outdoor run recorded on another phone (21 points, 0.001° of latitude apart), on the server. */
    static Map<String, Object> runOnServer(Map<String, Object> user, long start) {
        StringBuilder detail = new StringBuilder("[");
        for (int i = 0; i <= 20; i++) {
            // Point i lies at latitude -6.2 - i * 0.001 and at time start + 30 * i. One thousandth
            // of a degree of latitude is about 111 m, so 20 steps come to about 2.22 km, matching
            // the stored distance of 2220.
            detail.append(i == 0 ? "" : ",").append("{\"g\":\"5.0\",\"latitude\":").append(-6.2 - i * 0.001)
                    .append(",\"longitude\":106.8,\"time\":").append(start + i * 30).append('}');
        }
        return Store.insert("runs", Store.row("user_id", user.get("id"), "kind_id", 0L, "distance", 2220.0,
                "cost_time", 600L, "status", 0L, "time", start, "location_sdk", 2L, "caloric", 120.0,
                "detail", detail.append(']').toString()));
    }

    /** Pulls the run history (DataPullMgr) and opens the server's run from the timeline. */
    static ActivityRunData openPulledRun(Map<String, Object> serverRun) {
        DataSyncManager.getPullMgr().tryPull();
        // findLocalIdByRemoteId answers -1 until the pulled run has been stored locally.
        AppCalls.idleUntil("run pulled", () ->
                RunnerDbHelper.getInstance().findLocalIdByRemoteId((Long) serverRun.get("id")) != -1);
        return Robolectric.buildActivity(ActivityRunData.class,
                tapNewestInTimeline(ActivitySportTimeline.kSportTypeRun)).setup().get();
    }

    /** The picture (in the app's tmp dir) the activity just handed to the share sheet (ShareLauncher). */
    static File sharedImage(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the original send intent under EXTRA_INTENT. Its EXTRA_STREAM holds
        // the image's Uri.
        Uri image = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the Uri's last path segment is used, as the file name inside the tmp dir.
        File file = new File(StoragePaths.getTmpDir(), image.getLastPathSegment());
        assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
        return file;
    }

    /** Idles the main looper until the condition holds (the app's tasks and OkHttp run off it). */
}
