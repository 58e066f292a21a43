/*
 * Follows a withdrawal to an OVO e-wallet, from the withdraw channel list through the third-party
 * wallet page. The user's balance is set directly on the user map. The withdraw helper runs the
 * page's dialog sequence and reuses WithdrawTest.bindBySms for the SMS step. The test first asks
 * for more than the balance, entering a wrong code before the right one. It then asks for an
 * amount that fits and checks the server's balance and the saved account.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static com.talsaro.sporti.activity.WithdrawTest.bindBySms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.WalletRoutes;

/** J19: withdrawing to an OVO e-wallet: the phone is bound by SMS, the wallet by its first payout. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyWalletTest {

    /** Withdraw, accept binding the account, bind the phone by SMS, confirm the amount. */
    private static void withdraw(ActivityThirdPartyWallet page, boolean wrongCodeFirst) {
        page.findViewById(R.id.withdraw_action).performClick();
        // The binding dialog only appears after an answer, so the poll waits until one is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok).performClick();
        bindBySms(page, "5550123", wrongCodeFirst);
        // The final confirmation's rl_ok id comes from the common module's R, not the app's.
        ShadowDialog.getLatestDialog().findViewById(com.talsaro.sport.R.id.rl_ok).performClick();
    }

    @Test
    public void ovoWithdrawalBindsPhoneBySmsAndWaitsForTheServer() {
        Map<String, Object> user = DeviceUser.logIn();
        Store.table("wallet_records").clear();
        user.put("balance", 30000L);
        // A plain Activity plays the caller of start that the status page would be.
        Activity status = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWithdrawNew.start(status, 30000); // as the withdraw status page does
        ActivityWithdrawNew channels = next(status, ActivityWithdrawNew.class);
        RecyclerView ways = channels.findViewById(R.id.rl_withdraw_ways);
        // Waits for the channel list's answer; OVO is the last of its four rows.
        idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 4);
        row(ways, 3).performClick(); // header, phone, Go-pay, OVO
        ActivityThirdPartyWallet page = next(channels, ActivityThirdPartyWallet.class);
        ((EditText) page.findViewById(R.id.et_account)).setText("0812345");
        RecyclerView amounts = page.findViewById(R.id.third_cash_recyclerview);

        // 50000 is over the 30000 balance, so the server refuses it with a toast and the page
        // stays open.
        row(amounts, 1).performClick(); // 50000, over the balance
        withdraw(page, true);
        idleUntil(() -> "Your balance is not enough".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        row(amounts, 0).performClick(); // 20000
        withdraw(page, false);
        // 20000 of 30000 is paid; the page finishes and opens the success screen, leaving a
        // balance of 10000.
        idleUntil(page::isFinishing);
        assertEquals(ActivityWithdrawSuccess.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10000L, WalletRoutes.balanceOf(user));
        // The entered account number was saved as the user's withdraw account of type ovo.
        assertEquals("0812345", Store.select("withdraw_accounts", "user_id", user.get("id")).stream()
                .filter(a -> "ovo".equals(a.get("type"))).findFirst().get().get("account"));
    }
}
