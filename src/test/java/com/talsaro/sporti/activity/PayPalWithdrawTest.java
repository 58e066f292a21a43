/*
 * Opens the PayPal withdrawal page the way the exchange list does. It checks that a payout
 * succeeds only when a points exchange exists. First the server refuses and the page stays open.
 * After IntegralApi.exchange, the same payout finishes the page and opens the success screen.
 * payOut repeats the whole tap sequence each time: tap, confirm the bind dialog, then bind the
 * phone by SMS.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WithdrawTest.bindBySms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talsaro.sporti.R;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.WithdrawChannel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;

/** J19: a points exchange paid out to PayPal once, after the phone is bound by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PayPalWithdrawTest {

    private static void payOut(ActivityPayPalWithdraw page) {
        page.findViewById(R.id.paypal_withdraw_action).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok).performClick(); // bind this account?
        bindBySms(page, "5550123", false);
    }

    @Test
    public void exchangeIsPaidOutOnceAndThePageWaitsForTheAnswer() {
        Map<String, Object> user = DeviceUser.logInByPhone("5550179"); // no exchange yet
        user.put("integral", 600L);
        WithdrawChannel paypal = new WithdrawChannel(); // as get_withdraw_info gives it, unbound
        paypal.type = "papal";
        Activity exchanges = Robolectric.buildActivity(Activity.class).setup().get();
        // The 5000 passed here is the amount later found as paid on the user's exchange row.
        ActivityPayPalWithdraw.start(exchanges, paypal, 5000, 1); // what ExchangeIntegralAdapter opens
        // A plain Activity launches the page, and its started intent is replayed to build the real
        // screen, so the extras are the ones start writes.
        Intent intent = shadowOf(exchanges).getNextStartedActivity();
        ActivityPayPalWithdraw page = Robolectric.buildActivity(ActivityPayPalWithdraw.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.paypal_withdraw_et_account)).setText("me@pay.example");

        payOut(page); // nothing exchanged yet
        idleUntil(() -> "nothing to withdraw for this exchange".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        // Creates the exchange on the server through the app's own call; the user was given 600
        // points above.
        assertTrue(AppCalls.await(cb -> IntegralApi.exchange(cb, 1)).isSuccess());
        payOut(page);
        idleUntil(page::isFinishing);
        Intent done = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityWithdrawSuccess.class.getName(), done.getComponent().getClassName());
        assertEquals(2, done.getIntExtra("extra_withdraw", 0));
        // Only the first exchange row is checked, so the earlier refused payout must have left no
        // paid row of its own.
        assertEquals(5000L, Store.select("exchanges", "user_id", user.get("id")).get(0).get("paid"));
        // The typed address is kept as the user's withdraw account under type paypal.
        assertEquals("me@pay.example", Store.select("withdraw_accounts", "user_id", user.get("id")).stream()
                .filter(a -> "paypal".equals(a.get("type"))).findFirst().get().get("account"));
    }
}
