/*
 * Shared helpers for the health tests, working against the in-process backend's Store. logIn
 * device-logs in and clears that user's leftover reports and VIP flag. report inserts a server row
 * and drives the app's sync until the local database holds it. idleUntil runs the main looper
 * under a ten-second wall-clock limit, and next builds the activity a screen started. The order
 * matters: log in before report, because rows carry the current uid, and wait with idleUntil
 * before asserting on asynchronous results.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.health.data.HealthDataSyncManager;
import com.talsaro.sporti.health.database.HealthDatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.AppCalls;
import backend.Store;
import backend.routes.ConfigRoutes;

/** A device-logged-in user with health reports on the server, pulled into the app's local table. */
final class HealthUser {

    private HealthUser() {
    }

    /** Logs in by device (the same server user in every test) without the reports or purchase earlier tests left. */
    static long logIn() {
        // AppCalls.await turns the callback-based login into a blocking call. A failed login stops
        // the test here.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        String uid = String.valueOf(AccountHelper.getUid());
        // user_id is compared as a string on both sides, so rows storing it as a number or as text
        // match alike.
        Store.table("health_reports").values().removeIf(row -> uid.equals(String.valueOf(row.get("user_id"))));
        // Removing the vip key undoes a purchase made by an earlier test for the same server user.
        serverUser().remove("vip");
        return AccountHelper.getUid();
    }

    /**
     * Logs in with the health VIP on sale at the store's price, the server asking for it at the
     * given pay point (1) or not (0), and the app's config synced.
     */
    @SuppressWarnings("unchecked")
    static void logInWithVipOnSale(String payPoint, int asked) throws Exception {
        ((Map<String, Object>) ConfigRoutes.settings().get("pay_point")).put(payPoint, asked);
        // The pay point is set in the server settings before login and config sync, so the synced
        // config carries it.
        logIn();
        AppConfig.getInstance().syncServiceConfig();
        // syncServiceConfig answers later; payPoint stays null until the reply has been applied.
        idleUntil(() -> AppConfig.getInstance().payPoint != null);
        // Puts the product into the test billing store so the offer page can load its price.
        // HealthVipPrivilegeActivityTest resets that store after its test.
        BillingClient.addTestProduct(new SkuDetails("{\"productId\":\"yodo_vip_2\",\"type\":\"inapp\","
                + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
    }

    /** A report measured at ts (seconds), stored by the server and synced into the local table. */
    static long report(int heartRate, int systolic, int diastolic, long ts) throws InterruptedException {
        HealthDataSyncManager sync = HealthDataSyncManager.getInstance();
        // a sync already running (the health home starts one) has asked before this report existed
        idleUntil(() -> !sync.syncing);
        // Apart from the three arguments, the row always gets blood oxygen 97, viscosity 4.2,
        // pulse as an empty JSON array and BMI 22. insert returns the stored row, whose id is read
        // here.
        long id = (Long) Store.insert("health_reports", Store.row("user_id", AccountHelper.getUid(),
                "heart_rate", (long) heartRate, "systolic_pressure", (long) systolic,
                "diastolic_pressure", (long) diastolic, "blood_oxygen", 97L, "blood_viscosity", 4.2,
                "pulse", "[]", "bmi", 22.0, "measure_ts", ts)).get("id");
        HealthDatabaseManager db = HealthDatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // as the health home does: the table, then its later *Info columns
        db.checkInfoTable();
        db.prepareInfoTable();
        // This sync sees the new row. The wait ends only when the row is local and syncing is
        // false, so a following call again starts from an idle sync.
        sync.startSync();
        idleUntil(() -> db.getRecordByReportId(id) != null && !sync.syncing);
        return id;
    }

    /** Runs the main looper (its clock too) until the condition holds (10 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, not the looper's clock, which idleFor moves forward on its
        // own.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The failure message carries the last toast, so an error the app showed as a toast
            // appears in the report.
            assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets frames and delays pass
            // A short real sleep lets background threads, such as network replies, make progress
            // between looper runs.
            Thread.sleep(5);
        }
    }

    /** The screen the given activity starts next, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue. The intent is printed so that
        // a wrong or missing screen shows in the failure.
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // setup drives the activity through create, start, resume and visible, so its views can be
        // clicked at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Map<String, Object> serverUser() {
        // Tests edit the returned map to change server state, as logIn does with vip and
        // WebActivityDetailTest does with mall_notify_switch.
        return Store.get("users", AccountHelper.getUid());
    }
}
