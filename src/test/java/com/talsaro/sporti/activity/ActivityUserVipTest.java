/*
 * Logs in a device user and seeds the billing client's test store with one one-time product and
 * two subscriptions. It then opens ActivityUserVip through ActivityBase.open and waits for the
 * fitness list to fill. The test picks the yearly plan, checks that the pay button shows its
 * price, and presses pay. Because the purchase is never paid, the screen stays open and the chosen
 * key is recorded, but neither the member flag nor the user row's fitness_vip changes. The After
 * hook empties the test store, so these products do not carry into other tests.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.PlanHomepage;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;

/**
 * The VIP page (J32): the server's products the store prices show in two lists, one-time VIP and
 * fitness subscriptions; a chosen product's purchase left unpaid unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserVipTest {

    @After
    public void emptyTheStore() {
        BillingClient.resetTestStore();
    }

    /**
     * The product JSON is built by string concatenation, so a title or price must not contain
     * quotes or backslashes.
     */
    private static void offer(String sku, String type, String title, String price) throws Exception {
        BillingClient.addTestProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type
                + "\",\"title\":\"" + title + "\",\"price\":\"" + price + "\"}"));
    }

    @Test
    public void storeProductsShowAndAnUnpaidPurchaseUnlocksNothing() throws Exception {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        // The single "inapp" product is expected in recycle_vip and the two "subs" products in
        // recycle_vip_fitness, which gives the counts of 1 and 2 asserted below.
        offer("yodo_vip_2", "inapp", "Report", "$4.99");
        offer("vip_subscribe_sport_plan_month", "subs", "Plan month", "$2.99");
        offer("vip_subscribe_sport_plan_year", "subs", "Plan year", "$19.99");
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBase.open(me, ActivityUserVip.class);
        ActivityUserVip vip = Robolectric.buildActivity(ActivityUserVip.class, shadowOf(me).getNextStartedActivity())
                .setup().get();
        RecyclerView fitness = vip.findViewById(R.id.recycle_vip_fitness);
        idleUntil(() -> fitness.getAdapter().getItemCount() == 2);
        assertEquals(1, ((RecyclerView) vip.findViewById(R.id.recycle_vip)).getAdapter().getItemCount());

        // The list has no window layout in the test. Measuring it at an exact 1080 width and an
        // at-most 1920 height, then laying it out, creates item views that getChildAt can return.
        // Child 1 is the yearly plan.
        fitness.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        fitness.layout(0, 0, 1080, 1920);
        View year = fitness.getChildAt(1);
        assertEquals("Plan year", ((TextView) year.findViewById(R.id.item_title)).getText().toString());
        year.performClick();
        TextView pay = vip.findViewById(R.id.vip_ok);
        assertEquals("$19.99", pay.getText().toString());

        pay.performClick();
        // The toast only signals that the purchase flow has answered; its text is not checked.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(!vip.isFinishing());
        // The key is recorded when the product is chosen. Together with the two checks below, this
        // shows the choice was stored while the unpaid purchase unlocked nothing.
        assertEquals("vip_subscribe_sport_plan_year", AccountHelper.getAccount().getVipKey());
        assertEquals(0, PlanHomepage.getMemberFlag());
        assertNull(Store.get("users", AccountHelper.getUid()).get("fitness_vip"));
    }
}
