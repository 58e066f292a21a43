/*
 * Drives the wallet screen end to end against the backend Store: setUp logs in a device user,
 * resets its balance and points and empties its wallet records. The test then credits two rewards,
 * inserts a withdrawal, opens the wallet, follows its header action to the bill list and taps a
 * row to reach its detail page. The static helpers next and row are shared with the other withdraw
 * tests. next turns the activity a screen just started into a live one, and row forces a layout so
 * an adapter position has a view to click. Every wait goes through idleUntil because the screens
 * load their data asynchronously.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import backend.routes.WalletRoutes;

/** J18: the wallet shows the balance and points the server keeps; the bill list filters them. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The map DeviceUser.logIn returns; tests write balance and points into it before any screen
     * asks the server for them.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
        // Points are fixed at 730 so the wallet's points label has a known value to wait for.
        user.put("balance", 0L);
        user.put("integral", 730L);
        // Cleared so the bill list counts only the records this test creates.
        Store.table("wallet_records").clear();
    }

    /**
     * Takes the intent the from activity started last, checks that it targets type, and builds
     * that activity through setup with the same intent so its extras arrive. If nothing was
     * started the intent is null and the call fails there rather than at the assertion.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The laid-out row at an adapter position. */
    static View row(RecyclerView list, int position) {
        // Measures 1080 pixels wide exactly and up to 4000 high, then lays out, so the
        // RecyclerView binds view holders for the rows that fit. Without a layout,
        // findViewHolderForAdapterPosition returns null for a position that was never bound, and
        // so does a position beyond the 4000-pixel height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void walletShowsServerBalanceAndBillsFilterByKind() {
        WalletRoutes.credit(user, 20000, "Steps reward");
        WalletRoutes.credit(user, 5000, "Run reward");
        // Together with the two credits this gives three records: two income and one withdrawal of
        // -10000.
        Store.insert("wallet_records", Store.row("user_id", user.get("id"), "kind", 2, "title", "Withdraw",
                "change", -10000L, "subtitle", "5550100", "extra_info", "done", "description", "Paid to your phone account",
                "ts", System.currentTimeMillis() / 1000));
        // Set explicitly to the net 20000 + 5000 - 10000 = 15000, so the header has a definite
        // value whatever the credits did to it.
        user.put("balance", 15000L);

        ActivityMoney wallet = Robolectric.buildActivity(ActivityMoney.class).setup().get();
        TextView amount = wallet.findViewById(R.id.money_header_num);
        TextView points = wallet.findViewById(R.id.score_num);
        // The balance is read only after the points label shows 730, so by then the wallet's
        // request has been answered.
        idleUntil(() -> "730".contentEquals(points.getText()));
        // Every non-digit is dropped so currency signs, separators and decimals don't matter; only
        // the leading 15 is checked.
        String shown = amount.getText().toString().replaceAll("[^0-9]", "");
        assertTrue(shown, shown.startsWith("15"));

        wallet.findViewById(com.talsaro.sport.R.id.navi_action_complete).performClick();
        ActivityBillDetail bills = next(wallet, ActivityBillDetail.class);
        RecyclerView list = ((RefreshLoadMoreRecyclerView) bills.findViewById(R.id.bill_detail_recycler))
                .getRecyclerView();
        // Three rows: both credits and the inserted withdrawal.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        bills.findViewById(R.id.bill_detail_filter_withdraw).performClick();
        // The withdraw filter leaves only the inserted record.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        bills.findViewById(R.id.bill_detail_filter_income).performClick();
        // The income filter leaves the two credits; Run reward was credited second, so it is the
        // row at position 0.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick(); // newest first
        ActivityCheckDetail entry = next(bills, ActivityCheckDetail.class);
        String title = ((TextView) entry.findViewById(R.id.check_detail_text)).getText().toString();
        // startsWith rather than equals, so anything the detail page shows after the title does
        // not fail the check.
        assertTrue(title, title.startsWith("Run reward"));
    }
}
