/*
 * Tests the fitness VIP purchase against the billing client's test store and the in-process server
 * Store. After a device login and a config sync that sets payPoint, two subscription products are
 * offered. The Legs course then sends its start tap to ActivityFitnessVipPrivilege, which shows
 * their prices. A first purchase that the store leaves unpaid changes nothing, and the course
 * stays locked. Once purchases go through, the server records fitness_vip and start no longer
 * reaches the VIP page. emptyTheStore removes the test products and every user's fitness_vip flag
 * after each test.
 */
package com.talsaro.sporti.fitness.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.PlanHomepage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * The fitness VIP (J32): a members-only course sends to the VIP page, which prices the store's
 * subscriptions; unpaid the course stays locked, a purchase the server verifies unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFitnessVipPrivilegeTest {

    /** The store and the server outlive a test: take back this test's purchase. */
    @After
    public void emptyTheStore() {
        BillingClient.resetTestStore();
        // Clears the flag from every user row, since the buyer's id is not kept here.
        Store.table("users").values().forEach(user -> user.remove("fitness_vip"));
    }

    /**
     * Registers a subscription product with the test store from JSON holding the productId, the
     * type subs and the price.
     */
    private static void offer(String sku, String price) throws Exception {
        BillingClient.addTestProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\""
                + price + "\"}"));
    }

    /** Start on the course screen: the VIP page it opens, or null. */
    private static Intent start(ActivityFitnessCourse course) {
        course.findViewById(R.id.fitness_course_start_tv).performClick();
        Intent next = shadowOf(course).getNextStartedActivity();
        // Gives the intent only if it targets the VIP page. Any other screen, or no launch at all,
        // gives null, so callers can tell locked from unlocked.
        return next != null && next.getComponent().getClassName().equals(ActivityFitnessVipPrivilege.class.getName())
                ? next : null;
    }

    @Test
    public void purchaseVerifiedByTheServerUnlocksMembersOnlyCourses() throws Exception {
        int courseId = Courses.logInForCourse("Legs");
        AppConfig.getInstance().syncServiceConfig();
        // The VIP page needs payPoint from the synced config, so the test waits for it before
        // opening the page.
        idleUntil(() -> AppConfig.getInstance().payPoint != null);
        offer("vip_subscribe_sport_plan_month", "$2.99");
        offer("vip_subscribe_sport_plan_year", "$19.99");
        ActivityFitnessCourse course = Courses.open(courseId, "Legs", 1);

        ActivityFitnessVipPrivilege vip = Robolectric.buildActivity(ActivityFitnessVipPrivilege.class, start(course))
                .setup().get();
        TextView monthly = vip.findViewById(R.id.tv_buy_monthly);
        idleUntil(() -> monthly.getText().toString().contains("$2.99"));
        // The yearly line must read exactly this text, which includes the yearly price of $19.99.
        assertEquals("string_1337 7 $19.99", ((TextView) vip.findViewById(R.id.tv_year_buy_info)).getText().toString());

        // unpaid: the store's flow ends cancelled and nothing is unlocked
        monthly.performClick();
        // The toast marks the end of the cancelled flow. The page must stay open, with no member
        // flag locally and no fitness_vip on the server.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(!vip.isFinishing());
        assertEquals(0, PlanHomepage.getMemberFlag());
        assertNull(Store.get("users", AccountHelper.getUid()).get("fitness_vip"));
        // Unpaid, a new start tap still routes to the VIP page.
        assertTrue(start(course) != null);

        BillingClient.setTestPurchasesGoThrough(true);
        monthly.performClick();
        // With purchases going through, the page finishes once the server has verified the
        // purchase. The toast and the stored flag of 1 follow from that.
        idleUntil(vip::isFinishing);
        assertEquals("string_1232", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.get("users", AccountHelper.getUid()).get("fitness_vip"));
        assertNull(start(course));
    }
}
