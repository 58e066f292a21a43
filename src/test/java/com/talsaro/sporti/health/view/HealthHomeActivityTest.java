/*
 * Seeds the server's health_reports table for the logged-in user and checks that opening the
 * health home copies them into the local HealthDatabaseManager table. serverReport inserts one
 * report with fixed readings apart from the heart rate and measure time. The test launches the
 * home through HealthHomeActivity.launch, builds the started activity, then polls the local table
 * by server report id until the newer report arrives.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.health.model.HealthReport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;
import backend.Store;

/**
 * The health home (J34 data sync): opening it pulls the reports the server holds for the user
 * through /data_sync/* into the per-user health table; the unpaid account stays non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthHomeActivityTest {

    private static Map<String, Object> serverReport(long uid, int heartRate, long ts) {
        // Only the heart rate and measure_ts differ between calls, so each synced row can be told
        // apart by its heart rate. measure_ts is in epoch seconds.
        return Store.insert("health_reports", Store.row("user_id", uid, "heart_rate", (long) heartRate,
                "systolic_pressure", 118L, "diastolic_pressure", 76L, "blood_oxygen", 98L,
                "blood_viscosity", 4.2, "pulse", "[]", "bmi", 22.0, "measure_ts", ts));
    }

    @Test
    public void openingPullsTheServersReportsIntoTheLocalTable() throws Exception {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long uid = AccountHelper.getUid();
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> older = serverReport(uid, 64, now - 86400);
        Map<String, Object> newer = serverReport(uid, 81, now);

        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HealthHomeActivity.launch(0, main);
        // launch starts the home from the plain host activity, and the intent it sent is used to
        // build the real page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        HealthHomeActivity activity = Robolectric.buildActivity(HealthHomeActivity.class, intent).setup().get();

        HealthDatabaseManager db = HealthDatabaseManager.getInstance(activity);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s: the main looper is idled and the test sleeps 10 ms, which leaves
        // time for work running off the main thread, until the newer report's id appears locally.
        while (db.getRecordByReportId((Long) newer.get("id")) == null) {
            assertTrue("not synced in 10 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        HealthReport synced = db.getRecordByReportId((Long) newer.get("id"));
        assertEquals(81, synced.getHeartRate());
        // The older report is read right after the newer one is found, so the test expects the
        // pull to bring in both reports together.
        assertEquals(64, db.getRecordByReportId((Long) older.get("id")).getHeartRate());
        // No purchase was made, so the account must still report a VIP value of 0.
        assertEquals(0, AccountHelper.getVip());
    }
}
