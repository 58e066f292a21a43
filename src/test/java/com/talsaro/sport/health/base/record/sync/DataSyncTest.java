/*
 * Checks the upload and download paths of data sync against the test backend, with a fresh user
 * for each test. Step sections saved locally are pushed in groups and pulled back into the step
 * database. A run saved with its track is pushed with the track as JSON and gets the server's id
 * back. The work runs off the test thread, so each check waits with idleUntil for a condition
 * rather than for a call to return.
 */
package com.talsaro.sport.health.base.record.sync;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.data.SettingDbHelper;
import com.talsaro.sport.health.base.steps.FootRecord;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.health.base.steps.StepDatabase;
import com.talsaro.sport.health.out.TalsaroSdk;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private Application app;
    private long uid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        // A user row with a device id made unique by nanoTime, so each test gets its own id and
        // the Store queries by user_id see only its rows.
        uid = (Long) Store.insert("users", Store.row("device_id", "sync-" + System.nanoTime(), "nick", "r")).get("id");
        // The id is stored in settings and reloaded into the account, so local records and pushes
        // are made for this user.
        SettingDbHelper.getInstance(app).setUserId(uid);
        AccountHelper.getAccount().reloadId();
    }

    private static FootRecord section(long start, long end, int steps) {
        FootRecord r = new FootRecord();
        r.setStartTime(start);
        r.setEndTime(end);
        r.setSteps(steps);
        return r;
    }

    @Test
    public void stepsPushedReachTheServerAndComeBackOnPull() {
        // Day start in seconds, because the sections are saved with second timestamps.
        long dayStart = DateUtil.getDayStart(System.currentTimeMillis()) / 1000;
        // Two sections 15 s apart are sent as one group; the one an hour later as another.
        FootRecordDbHelper.getInstance().saveFootRecord(section(dayStart + 60, dayStart + 300, 400));
        FootRecordDbHelper.getInstance().saveFootRecord(section(dayStart + 310, dayStart + 400, 150));
        FootRecordDbHelper.getInstance().saveFootRecord(section(dayStart + 4000, dayStart + 4600, 700));

        // Waits on the server: polling the step tables from here would share their date format
        // (not thread-safe) with the pushing thread.
        TalsaroSdk.get().realPushStep();
        idleUntil("steps pushed", () -> Store.select("steps", "user_id", uid).size() == 2);

        List<Map<String, Object>> pushed = Store.select("steps", "user_id", uid);
        // First group: 400 + 150 = 550 steps, starting at the first section's start, with
        // cost_time 340 from dayStart+60 to dayStart+400.
        assertEquals(550L, pushed.get(0).get("step"));
        assertEquals(dayStart + 60, pushed.get(0).get("run_ts"));
        assertEquals(340L, pushed.get(0).get("cost_time"));
        // The second group is the lone 700-step section.
        assertEquals(700L, pushed.get(1).get("step"));

        DataSyncManager.getPullMgr().tryPull();
        StepDatabase steps = StepDatabase.getInstance(app);
        // All three sections come back as 400 + 150 + 700 = 1250 steps; sumStepsOfDay takes
        // milliseconds, hence dayStart * 1000.
        idleUntil("steps pulled", () -> steps.sumStepsOfDay(dayStart * 1000) == 1250);
    }

    @Test
    public void savedRunIsPushedWithItsTrack() throws Exception {
        // Start half an hour ago, in seconds.
        long start = System.currentTimeMillis() / 1000 - 1800;
        RunRecord run = new RunRecord();
        run.setLocalId(start);
        run.setKindId(0);
        run.setTime(start);
        run.setDistance(2150);
        run.setCostTime(900);
        run.setLocationSdk(2);
        run.setIsup(3); // finished, waiting for upload
        List<TrackPoint> track = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each point lies 0.001 degrees further south, so the third is at -6.2119.
            TrackPoint p = new TrackPoint(-6.2099 - i * 0.001, 106.8423);
            p.time = start + i * 10;
            track.add(p);
        }
        RunnerDbHelper.getInstance().saveRecordWithPoints(run, track);

        DataSyncManager.getPushMgr().tryPushRecord(false);
        // Waits for both the run row and its detail column, which holds the track as a JSON array.
        idleUntil("run and track on the server", () -> {
            Map<String, Object> row = Store.find("runs", "user_id", uid);
            return row != null && row.get("detail") != null;
        });

        Map<String, Object> row = Store.find("runs", "user_id", uid);
        assertEquals(2150.0, (Double) row.get("distance"), 0);
        assertEquals(900L, row.get("cost_time"));
        // The run's latitude is that of the first track point.
        assertEquals(-6.2099, (Double) row.get("latitude"), 1e-9);
        JSONArray detail = new JSONArray((String) row.get("detail"));
        assertEquals(3, detail.length());
        assertEquals(-6.2119, detail.getJSONObject(2).getDouble("latitude"), 1e-9);
        RunRecord back = RunnerDbHelper.getInstance().findRecordByLocalId(start, uid);
        assertNotNull(back);
        // The server row id is written back as the local record's runner id.
        assertEquals(((Long) row.get("id")).longValue(), back.getRunnerId());
        // Only one run row exists for the user, so the push was not repeated.
        assertTrue(Store.select("runs", "user_id", uid).size() == 1);
    }
}
