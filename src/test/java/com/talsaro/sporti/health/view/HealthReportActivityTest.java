/*
 * Runs the paid detailed report end to end against the test BillingClient and the backend user
 * record. A report is stored, and its result page's share button opens the HealthReportActivity
 * offer. The test waits for the store price to appear, then buys twice: first with purchases
 * cancelled, then with setTestPurchasesGoThrough(true). Finally the health home reloads the
 * account's VIP state, and the same result then opens the detailed report directly.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The detailed report behind its purchase (J34): from a result the short report offers the
 * detailed one for the store's price; unpaid it stays locked, a purchase the server verifies
 * opens it and unlocks the account, whose later results open it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthReportActivityTest {

    @After
    public void emptyTheStore() {
        // The test store's state, including the purchases-go-through switch, is reset after each
        // test so it cannot carry into the next.
        BillingClient.resetTestStore();
    }

    @Test
    public void detailedReportOpensOnlyAfterAVerifiedPurchase() throws Exception {
        HealthUser.logInWithVipOnSale("view_detailed_report", 0);
        long id = HealthUser.report(70, 121, 79, System.currentTimeMillis() / 1000);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthResultActivity.start(host, String.valueOf(id));
        HealthResultActivity result = HealthUser.next(host, HealthResultActivity.class);
        result.findViewById(R.id.tv_share_activity_result).performClick();
        HealthReportActivity offer = HealthUser.next(result, HealthReportActivity.class);
        TextView price = offer.findViewById(R.id.tv_view_detailed_report_price_current);
        // The price view is shown before the store's price arrives, so the wait also requires the
        // text to start with "USD".
        HealthUser.idleUntil(() -> price.getVisibility() == View.VISIBLE && price.getText().toString().startsWith("USD"));
        // The text must start with the 4.99 offer and end with the 9.98 figure, as the store's
        // price text puts them.
        assertTrue(price.getText().toString(), price.getText().toString().startsWith("USD 4.99 /"));
        assertTrue(price.getText().toString().endsWith("USD 9.98"));

        // unpaid: the store's flow ends cancelled, nothing opens, nothing is unlocked
        offer.findViewById(R.id.fl_view_detailed_report).performClick();
        HealthUser.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(offer).getNextStartedActivity());
        // A cancelled flow must leave the server user with no vip field at all, not just a zero.
        assertNull(HealthUser.serverUser().get("vip"));

        BillingClient.setTestPurchasesGoThrough(true);
        offer.findViewById(R.id.fl_view_detailed_report).performClick();
        HealthUser.idleUntil(() -> shadowOf(offer).peekNextStartedActivity() != null);
        Intent detail = shadowOf(offer).getNextStartedActivity();
        assertEquals(HealthReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page gets the same report id under "report_id", while the result page was
        // started with it as "reportId".
        assertEquals(String.valueOf(id), detail.getStringExtra("report_id"));
        assertEquals("string_1232", ShadowToast.getTextOfLatestToast());
        // A purchase the server verifies sets the user's vip to 1, and the offer page finishes
        // itself.
        assertEquals(1, HealthUser.serverUser().get("vip"));
        assertTrue(offer.isFinishing());

        // the health home learns the account is paid; results then open the detailed report
        HealthHomeActivity.launch(0, host);
        HealthUser.next(host, HealthHomeActivity.class);
        // The home page's load is what updates the local VIP flag to 1, so the test waits for it
        // before opening the result again.
        HealthUser.idleUntil(() -> AccountHelper.getVip() == 1);
        HealthResultActivity.start(host, String.valueOf(id));
        HealthResultActivity again = HealthUser.next(host, HealthResultActivity.class);
        again.findViewById(R.id.tv_share_activity_result).performClick();
        HealthUser.next(again, HealthReportDetailActivity.class);
    }
}
