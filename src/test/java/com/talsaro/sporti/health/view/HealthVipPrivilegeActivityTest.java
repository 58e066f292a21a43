/*
 * Robolectric test of buying the health VIP from the main screen's Health tab. The VIP is put on
 * sale at the start pay point and test purchases are set to succeed. The tab's start button must
 * open the offer page, whose price loads in USD. Buying finishes the offer; once the main screen
 * restarts and the account reports VIP 1, the same button must open the body-data screen.
 */
package com.talsaro.sporti.health.view;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The health check behind the VIP (J34): from the Health tab an unpaid user is offered the VIP;
 * back on the tab after a purchase the server verified, the check opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthVipPrivilegeActivityTest {

    @After
    public void emptyTheStore() {
        // Clears the test product and purchase setting, so later tests start with an empty billing
        // store.
        BillingClient.resetTestStore();
    }

    @Test
    public void theHealthTabsCheckOpensAfterAVerifiedPurchase() throws Exception {
        HealthUser.logInWithVipOnSale("start", 1);
        // Test purchases complete instead of being cancelled or failing.
        BillingClient.setTestPurchasesGoThrough(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_health_rl).performClick();
        // The tab's content appears after a delay; its start button exists only then.
        HealthUser.idleUntil(() -> main.findViewById(R.id.tv_start_activity_home) != null);
        // Drains whatever the main screen started during setup, so next below sees the offer page
        // first.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened at its start
        }
        main.findViewById(R.id.tv_start_activity_home).performClick();
        HealthVipPrivilegeActivity offer = HealthUser.next(main, HealthVipPrivilegeActivity.class);
        TextView price = offer.findViewById(R.id.tv_view_detailed_report_price_current);
        // The price text starts with USD only once the store's product details have arrived.
        HealthUser.idleUntil(() -> price.getText().toString().startsWith("USD"));

        // Main is paused and stopped as if it were behind the offer page, so the restart and
        // resume below run its return path.
        controller.pause().stop();
        offer.findViewById(R.id.fl_view_detailed_report).performClick();
        HealthUser.idleUntil(offer::isFinishing);
        // Returning to main is what must bring the account to VIP 1, which is awaited before
        // clicking again.
        controller.restart().resume();
        HealthUser.idleUntil(() -> AccountHelper.getVip() == 1);
        main.findViewById(R.id.tv_start_activity_home).performClick();
        HealthUser.next(main, HealthUserInfoActivity.class);
    }
}
