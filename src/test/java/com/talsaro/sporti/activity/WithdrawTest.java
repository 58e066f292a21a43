/*
 * Runs the withdrawal flow against the backend Store. setUp logs the user in with a balance of
 * 15000, empties wallet_records and binds the phone 5550100 to the user. bindBySms works through
 * the bind page a screen opened for result: it reads the SMS code the server generated through
 * AccountRoutes.smsCode and hands the page's result back to the opener. verifyAndConfirm chains it
 * with the withdraw button and the confirm dialog. The tests check that an amount over the balance
 * is refused and a smaller one is paid and listed, and that the bind page survives being closed
 * mid-request and clears its phone field.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.WalletInfo;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;
import backend.routes.AccountRoutes;
import backend.routes.WalletRoutes;

/** J19: withdrawing to the bound phone, verified by SMS; the server refuses an amount over the balance it keeps. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * The signed-in user's backend row; WalletRoutes.balanceOf reads its balance.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
        Store.table("wallet_records").clear();
        // 15000 lies between the two amounts tried: 20000 is refused, and 10000 is paid, leaving
        // 5000.
        user.put("balance", 15000L);
        WalletRoutes.bind(user, "phone", "5550100", "62");
    }

    /**
     * Goes through the bind page the screen opened for result: the phone (typed on the bind page,
     * prefilled on the verify page) gets the SMS code the server sent, a wrong one refused first
     * if asked; the page's result is handed back.
     */
    static void bindBySms(Activity page, String phone, boolean wrongFirst) {
        // Takes the intent the page started for a result, so the page must already have opened the
        // bind screen; the same intent builds the bind activity and later carries the result back.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityBindWithdraw bind = Robolectric.buildActivity(ActivityBindWithdraw.class, intent).setup().get();
        // The form is the view of the pager's current page, which holds the phone, code and
        // buttons.
        View form = bind.pagerAdapter.getItem(bind.viewPager.getCurrentItem()).getView();
        TextView number = form.findViewById(R.id.phone_editor);
        // A phone field that is not editable is left as it is, and the check then requires its
        // text to equal phone.
        if (number instanceof EditText) number.setText(phone);
        assertEquals(phone, number.getText().toString());
        String cc = ((TextView) form.findViewById(R.id.country_action)).getText().toString();
        // The code before sending is kept so the wait can tell when a new one has been generated;
        // String.valueOf turns a missing code into "null" so the comparison also works before any
        // code exists.
        String earlier = AccountRoutes.smsCode(cc, phone);
        form.findViewById(R.id.code_send_action).performClick();
        idleUntil(() -> !String.valueOf(earlier).equals(String.valueOf(AccountRoutes.smsCode(cc, phone))));
        String code = AccountRoutes.smsCode(cc, phone);
        EditText codeEditor = form.findViewById(R.id.code_editor);
        if (wrongFirst) {
            // The wrong code is the real one plus one, kept to six digits: 123456 becomes 123457
            // and 999999 wraps to 000000, so it never equals the real code.
            codeEditor.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
            form.findViewById(R.id.login_action).performClick();
            // The refusal shows the toast string_329 and leaves the bind page open.
            idleUntil(() -> "string_329".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(bind.isFinishing());
        }
        codeEditor.setText(code);
        form.findViewById(R.id.login_action).performClick();
        // Success finishes the bind page; its result code is then passed to the opener through
        // receiveResult.
        idleUntil(bind::isFinishing);
        shadowOf(page).receiveResult(intent, shadowOf(bind).getResultCode(), null);
    }

    /** The bound phone is verified by SMS on the bind page; then the confirm dialog sends the withdrawal. */
    private static void verifyAndConfirm(ActivityPhoneBill page) {
        page.findViewById(R.id.withdraw_action).performClick();
        bindBySms(page, "5550100", false);
        // Once the bind result arrives, the latest dialog is the confirm dialog, and rl_ok sends
        // the withdrawal.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.talsaro.sport.R.id.rl_ok).performClick();
    }

    @Test
    public void leavingTheBindPageWhileTheCodeIsSentDoesNotCrash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBindWithdraw.class);
        ActivityController<ActivityBindWithdraw> bind = Robolectric.buildActivity(ActivityBindWithdraw.class, intent).setup();
        View form = bind.get().pagerAdapter.getItem(bind.get().viewPager.getCurrentItem()).getView();
        ((TextView) form.findViewById(R.id.phone_editor)).setText("5550101");
        form.findViewById(R.id.code_send_action).performClick();
        // The page is destroyed while the send-code call is still unanswered; the test waits for
        // every backend call to be answered and drains the main looper, and passes if the late
        // reply does not crash.
        bind.pause().stop().destroy();
        idleUntil(AppCalls::callsAnswered);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearIconEmptiesThePhoneOnTheVerifyPage() {
        // is_bind true opens the verify form, whose phone field has the clear icon.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBindWithdraw.class).putExtra("is_bind", true);
        ActivityBindWithdraw bind = Robolectric.buildActivity(ActivityBindWithdraw.class, intent).setup().get();
        View form = bind.pagerAdapter.getItem(bind.viewPager.getCurrentItem()).getView();
        TextView number = form.findViewById(R.id.phone_editor);
        number.setText("5550101");
        form.findViewById(R.id.phone_clear).performClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void withdrawOverTheBalanceIsRefusedThenWithinItIsPaid() {
        WalletInfo wallet = new WalletInfo();
        // The status screen receives the balance as a WalletInfo extra in its intent.
        wallet.balance = 15000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCheckMoney.class).putExtra("money", wallet);
        ActivityCheckMoney status = Robolectric.buildActivity(ActivityCheckMoney.class, intent).setup().get();
        status.findViewById(R.id.check_money_next).performClick();
        ActivityWithdrawNew channels = next(status, ActivityWithdrawNew.class);
        RecyclerView ways = channels.findViewById(R.id.rl_withdraw_ways);
        idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 4);
        row(ways, 1).performClick(); // phone credit, after the header

        ActivityPhoneBill page = next(channels, ActivityPhoneBill.class);
        // The phone bound in setUp comes prefilled.
        assertEquals("5550100", ((EditText) page.findViewById(R.id.phone_editor)).getText().toString());
        RecyclerView amounts = page.findViewById(R.id.bill__recyclerview);
        row(amounts, 1).performClick(); // 20000, more than the 15000 kept
        verifyAndConfirm(page);
        // The server refuses the amount: the toast carries its message and the balance stays at
        // 15000.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your balance is not enough", ShadowToast.getTextOfLatestToast());
        assertEquals(15000L, WalletRoutes.balanceOf(user));

        row(amounts, 0).performClick(); // 10000
        verifyAndConfirm(page);
        // 15000 - 10000 leaves 5000; the page finishes and opens ActivityWithdrawSuccess.
        idleUntil(page::isFinishing);
        assertEquals(ActivityWithdrawSuccess.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5000L, WalletRoutes.balanceOf(user));

        ActivityBillDetail bills = Robolectric.buildActivity(ActivityBillDetail.class).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) bills.findViewById(R.id.bill_detail_recycler)).getRecyclerView();
        // One bill row, because setUp emptied wallet_records and the refused withdrawal left no
        // row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        ActivityCheckDetail entry = next(bills, ActivityCheckDetail.class);
        // The paid withdrawal shows as processing in its detail, with the phone-account notice.
        assertEquals("processing", ((TextView) entry.findViewById(R.id.check_detail_status)).getText().toString());
        assertEquals("Paid to your phone account", ((TextView) entry.findViewById(R.id.check_detail_notice)).getText().toString());
    }
}
