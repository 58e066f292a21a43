package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.WalletTest.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ScoreExchangeDialog;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.routes.IntegralRoutes;

/** J21: my points, the exchange catalogue and exchanging an item against the points kept. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private Map<String, Object> user;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
        user.put("integral", 600L);
        Store.table("integral_records").clear();
    }

    /** Taps the exchange button of a catalogue row and opens the detail page it starts. */
    private static ActivityScoreExchangeDetail detail(ActivityExchangeIntegral catalogue, RecyclerView list, int position) {
        row(list, position).findViewById(R.id.btn_exchange).performClick();
        return next(catalogue, ActivityScoreExchangeDetail.class);
    }

    private static String dialogInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreExchangeDialog);
        return ((TextView) dialog.findViewById(R.id.score_confirm_info_tv)).getText().toString();
    }

    @Test
    public void exchangeTakesThePointsAndIsRefusedWhenTheyFallShort() {
        ActivityCheckIntegral mine = Robolectric.buildActivity(ActivityCheckIntegral.class).setup().get();
        TextView points = mine.findViewById(R.id.check_integral_num);
        idleUntil(() -> "600".contentEquals(points.getText()));

        mine.findViewById(R.id.check_integral_next).performClick();
        ActivityExchangeIntegral catalogue = next(mine, ActivityExchangeIntegral.class);
        RecyclerView list = ((RefreshLoadMoreRecyclerView) catalogue.findViewById(R.id.main_recycle)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() == 3); // title row + 2 items

        ActivityScoreExchangeDetail socks = detail(catalogue, list, 2); // 2000 points
        socks.findViewById(R.id.exchange_detail_tv_change).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ScoreExchangeDialog);
        assertEquals(socks.getString(R.string.string_834), dialogInfo());
        assertEquals(600L, IntegralRoutes.pointsOf(user));

        ActivityScoreExchangeDetail credit = detail(catalogue, list, 1); // 500 points
        credit.findViewById(R.id.exchange_detail_tv_change).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idleUntil(() -> IntegralRoutes.pointsOf(user) == 100L
                && ShadowDialog.getLatestDialog() instanceof ScoreExchangeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(credit.getString(R.string.string_849), dialogInfo());
        List<Map<String, Object>> exchanges = Store.select("exchanges", "user_id", user.get("id"));
        assertEquals(1L, ((Number) exchanges.get(exchanges.size() - 1).get("exchange_id")).longValue());

        // the ledger opened from the status row lists the points spent
        mine.findViewById(R.id.check_integral_rl_status).performClick();
        ActivityIntegralDetail ledger = next(mine, ActivityIntegralDetail.class);
        RecyclerView spent = ((RefreshLoadMoreRecyclerView) ledger.findViewById(R.id.bill_detail_recycler)).getRecyclerView();
        idleUntil(() -> spent.getAdapter() != null && spent.getAdapter().getItemCount() == 1);
    }
}
