/*
 * Checks the run-detail screen against a run stored on the server. Each test logs the device user
 * in, places a 2.22 km run on the server, pulls it into the phone's database and opens it through
 * the timeline. The tests then check the kilometre rows, the flag and appeal controls, and
 * deletion. setUp has to run first in every test, because logging in drops the runs earlier tests
 * left. kmRows is shared with the share-screen test, which uses it to wait until the track has
 * been drawn.
 */
package com.talsaro.sport.history.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.history.ui.view.outer.LayoutRunSpeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.AppCalls;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ActivityRunDataTest {

    /**
     * Run start in seconds, two hours before now. The local-record checks look for it in the
     * window start - 1 to start + 1, so they match exactly this run.
     */
    private final long start = System.currentTimeMillis() / 1000 - 7200;
    private Map<String, Object> serverRun;

    @Before
    public void setUp() {
        // A fresh server row for every test. Tests may change its fields before opening the run,
        // because openPulledRun pulls only after that.
        serverRun = HistoryUser.runOnServer(HistoryUser.logIn(), start);
    }

    /**
     * Collects the label of each LayoutRunSpeed child of frame_layout, in screen order, and skips
     * all other children. The list stays empty until the track has been drawn, which is why tests
     * wait on it becoming non-empty.
     */
    static List<String> kmRows(Activity data) {
        ViewGroup rows = data.findViewById(R.id.frame_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof LayoutRunSpeed) {
                labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_id)).getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void pulledRunShowsItsKilometresAndIsDeleted() {
        ActivityRunData data = HistoryUser.openPulledRun(serverRun);
        // Drawing the kilometre rows happens asynchronously, so assertions on them must wait for
        // the first row.
        AppCalls.idleUntil("track drawn", () -> !kmRows(data).isEmpty());

        View summary = data.findViewById(R.id.vg_run_finished_data);
        assertEquals("2.22", ((TextView) summary.findViewById(R.id.run_finish_data_distance)).getText().toString());
        // 2220 m gives one row per full kilometre (1.00 and 2.00) and a last row with the total,
        // 2.22.
        assertEquals(List.of("1.00", "2.00", "2.22"), kmRows(data));
        // a free run: no kilometre row carries a trace hint
        assertEquals(View.GONE, data.findViewById(R.id.tv_trace_hint).getVisibility());
        // not flagged: no appeal offered, no review banner
        assertEquals(View.GONE, data.findViewById(R.id.btn_to_appeal).getVisibility());
        assertEquals(View.GONE, data.findViewById(R.id.vg_cheat_record_flag_in_review).getVisibility());

        data.findViewById(R.id.ib_del).performClick();
        // The right button of the confirmation dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        // The local record disappears only after the server has accepted the delete. Once it is
        // gone, the server row must be gone too.
        AppCalls.idleUntil("deleted here once the server answers",
                () -> RunnerDbHelper.getInstance().queryRecordsBySportType(start - 1, start + 1, 0).isEmpty());
        assertNull(Store.get("runs", (Long) serverRun.get("id")));
        // The looper is run two seconds ahead so that a delayed close of the screen has happened
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(data.isFinishing());
    }

    @Test
    public void indoorRunWithoutAMapShowsItsTotalRow() {
        // kind_id 1 is a run without a map, which shows one row carrying the total only.
        serverRun.put("kind_id", 1L);
        ActivityRunData data = HistoryUser.openPulledRun(serverRun);
        AppCalls.idleUntil("total row shown", () -> !kmRows(data).isEmpty());
        assertEquals(List.of("2.22"), kmRows(data));
    }

    @Test
    public void flaggedRunIsAppealed() {
        // status 1 marks the run as flagged, which should make the appeal button appear.
        serverRun.put("status", 1L);
        ActivityRunData data = HistoryUser.openPulledRun(serverRun);
        View appeal = data.findViewById(R.id.btn_to_appeal);
        AppCalls.idleUntil("appeal offered", () -> appeal.getVisibility() == View.VISIBLE);
        appeal.performClick();
        AppCalls.idleUntil("appeal sent", () -> appeal.getVisibility() == View.GONE);
        // serverRun is the server's own stored row, so the appeal sent by the app is read straight
        // from it.
        assertEquals(1L, serverRun.get("appeal_status"));
        assertEquals("string_20000069", ((TextView) data.findViewById(R.id.tv_cheat_content)).getText().toString());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRun() {
        ActivityRunData data = HistoryUser.openPulledRun(serverRun);
        // The server row is removed after the pull, so the phone still holds the run but the
        // server refuses the delete.
        Store.table("runs").remove(serverRun.get("id")); // already gone from the server
        data.findViewById(R.id.ib_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        AppCalls.idleUntil("refusal shown", () -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal text reaches the user as a toast. The screen stays open and the single local
        // record is kept.
        assertEquals("bad parameter: runner_id", ShadowToast.getTextOfLatestToast());
        assertFalse(data.isFinishing());
        assertEquals(1, RunnerDbHelper.getInstance().queryRecordsBySportType(start - 1, start + 1, 0).size());
    }
}
