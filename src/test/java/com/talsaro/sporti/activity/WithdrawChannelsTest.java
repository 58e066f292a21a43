/*
 * Checks that the withdraw channel list refuses two cases. A channel whose threshold the balance
 * does not reach is refused with a failure dialog, and any channel is refused with a toast once
 * the month's withdrawals are used up. channels opens ActivityWithdrawNew through its own start
 * helper and waits for its list. The page is opened again after withdrawal records are added, so
 * it loads the new count from the server.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J19: a channel the balance doesn't reach, or any channel past the month's withdrawals, is refused. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawChannelsTest {

    /**
     * A plain Activity serves only as the source whose started intent next reads. Four items are a
     * header plus three channels; position 0 is the header.
     */
    private static ActivityWithdrawNew channels(int money) {
        Activity status = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWithdrawNew.start(status, money);
        ActivityWithdrawNew page = next(status, ActivityWithdrawNew.class);
        RecyclerView ways = page.findViewById(R.id.rl_withdraw_ways);
        idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 4);
        return page;
    }

    @Test
    public void channelUnderItsThresholdAndWithdrawalsPastTheMonthlyLimitAreRefused() {
        Map<String, Object> user = DeviceUser.logIn();
        Store.table("wallet_records").clear();
        user.put("balance", 15000L);
        ActivityWithdrawNew page = channels(15000);
        // 15000 falls short of this channel's 20000 threshold.
        row(page.findViewById(R.id.rl_withdraw_ways), 2).performClick(); // Go-pay, from 20000
        TextView why = ShadowDialog.getLatestDialog().findViewById(R.id.tv_withdraw_fail_desc);
        // The expected amount is formatted with PriceFormatUtil, so the check follows whatever
        // price format the app uses.
        assertTrue(why.getText().toString(), why.getText().toString().contains(PriceFormatUtil.formatPrice(20000)));
        // Refusal keeps the user on the page: nothing is started.
        assertNull(shadowOf(page).getNextStartedActivity());

        for (int i = 0; i < 2; i++) {
            // Stamped with the current time so both count as this month's withdrawals; the test
            // relies on two of them reaching the monthly limit.
            Store.insert("wallet_records", Store.row("user_id", user.get("id"), "kind", 2, "title", "Withdraw",
                    "change", -100L, "ts", System.currentTimeMillis() / 1000));
        }
        // Reopened so the page fetches the records just inserted.
        page = channels(15000);
        row(page.findViewById(R.id.rl_withdraw_ways), 1).performClick(); // phone credit
        // This time the refusal is a toast, not the dialog, and it comes from the phone-credit
        // channel, which has no threshold problem here.
        assertEquals("string_510", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
