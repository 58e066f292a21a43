/*
 * Exercises RunnerDbHelper on the Robolectric application. A run saved with a two-point GPS track
 * is read back by local id and found by the upload-status query and the one-second time-range
 * query. Once its status is set to 6, it drops out of both queries. A second test checks that
 * queryEdgeRecord leaves its output record untouched when no run matches. Each test calls dbOfUser
 * first with its own uid, because the helper instance is taken only after the user id is stored
 * and the account reloaded.
 */
package com.talsaro.sport.health.base.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.data.SettingDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunnerDbHelperTest {

    /**
     * The first extra, 12.5, is what the read-back check expects as the point's altitude; the
     * other extras are fixed at 3, false and 0.
     */
    private static TrackPoint point(double lat, double lon, long time) {
        TrackPoint p = new TrackPoint(lat, lon);
        p.time = time;
        p.setExtras(12.5f, 3f, false, 0);
        return p;
    }

    /** The run database of the signed-in user uid. */
    private static RunnerDbHelper dbOfUser(long uid) {
        Application app = RuntimeEnvironment.getApplication();
        // The order matters: AppContext needs the application before settings are written, and
        // reloadId must follow setUserId so the account carries uid when getInstance is called.
        AppContext.setApplication(app);
        SettingDbHelper.getInstance(app).setUserId(uid);
        AccountHelper.getAccount().reloadId();
        return RunnerDbHelper.getInstance();
    }

    @Test
    public void finishedRunIsStoredWithItsTrackAndLeavesTheListsOnceDeleted() {
        RunnerDbHelper db = dbOfUser(42);

        long start = 1700000000L;
        RunRecord run = new RunRecord();
        run.setLocalId(start);
        run.setKindId(0);
        run.setTime(start);
        run.setDistance(5234.9);
        run.setCostTime(1800);
        run.setIsup(3);
        run.setLocationSdk(2);
        run.setExpand("{\"altitude\":12.5}");
        run.setUSteps(6200);
        List<TrackPoint> track = new ArrayList<>();
        track.add(point(-6.2099412, 106.8423931, start + 5));
        track.add(point(-6.2101, 106.8429, start + 10));
        db.saveRecordWithPoints(run, track);

        RunRecord back = db.findRecordByLocalId(start, 42);
        // The stored 5234.9 comes back as 5234.0, so the distance loses its fraction on the round
        // trip.
        assertEquals(5234.0, back.getDistance(), 0);
        assertEquals(1800, back.getCostTime());
        assertEquals(start, back.getTime());
        assertEquals(3, back.getIsup());
        assertEquals(6200, back.getUSteps());
        assertEquals("{\"altitude\":12.5}", back.getExpand());

        // The run waits for upload (data_status 3) and is listed for its start second.
        assertEquals(1, db.queryRecords(new ArrayList<>(List.of(3L, 7L)), 0, 1).size());
        // A window from one second before to one second after start, with kind 0, finds exactly
        // the saved run.
        assertEquals(1, db.queryRecordsBySportType(start - 1, start + 1, 0).size());

        // Both points come back in the order they were added: the first keeps its latitude and the
        // second its altitude 12.5 and time start + 10.
        List<TrackPoint> points = db.queryGpsPoints(start, 2);
        assertEquals(2, points.size());
        assertEquals(-6.2099412, points.get(0).latitude, 0);
        assertEquals(12.5f, points.get(1).altitude, 0);
        assertEquals(start + 10, points.get(1).time);

        // Status 6 removes the run from both the time-range query and the query for statuses 3 and
        // 7.
        db.updateRecordStatus(start, 6);
        assertTrue(db.queryRecordsBySportType(start - 1, start + 1, 0).isEmpty());
        assertTrue(db.queryRecords(new ArrayList<>(List.of(3L, 7L)), 0, 1).isEmpty());
    }

    @Test
    public void edgeQueryWithNoMatchingRunFindsNothing() {
        RunnerDbHelper db = dbOfUser(43);

        // One run waiting for upload (data_status 3); none is uploaded (2).
        RunRecord run = new RunRecord();
        run.setLocalId(1700000000L);
        run.setTime(1700000000L);
        run.setIsup(3);
        // An empty track list is accepted, so the run is saved with no points.
        db.saveRecordWithPoints(run, new ArrayList<>());

        RunRecord edge = new RunRecord();
        edge.setTime(1234L);
        // With no run in status 2, the call returns false and the passed record keeps its time
        // 1234; with status 3 it returns true and copies the saved run's time 1700000000 into it.
        assertFalse(db.queryEdgeRecord(true, 2L, edge, 1L, 0L));
        assertEquals(1234L, edge.getTime());
        assertTrue(db.queryEdgeRecord(true, 3L, edge, 1L, 0L));
        assertEquals(1700000000L, edge.getTime());
    }
}
