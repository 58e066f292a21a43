/*
 * Runs the points screens against the backend Store, with IntegralRoutes reading or changing a
 * user's points directly. Each test starts from 600 points and empty integral_records and
 * exchanges tables, set up in setUp. The helpers open an item's detail page from a catalogue row,
 * read the latest ScoreExchangeDialog's text, and find the list of one detail tab; row and next
 * come from WalletTest. The tests cover exchanges refused and accepted, the cash row leading to
 * the PayPal withdrawal, and the earned and spent tabs with their paging.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ScoreExchangeDialog;
import com.talsaro.sporti.fragment.ScoreDetailFragment;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.IntegralRoutes;

/** J21: my points, the exchange catalogue, exchanging an item against the points kept and the ledgers. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    /**
     * The signed-in user's backend row; putting integral on it sets the points the server sees, as
     * the cash test does to raise 600 to 1200.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
        // 600 lies between the 500-point and 2000-point items, so one exchange is refused and the
        // other goes through.
        user.put("integral", 600L);
        Store.table("integral_records").clear();
        Store.table("exchanges").clear();
    }

    /** Taps the exchange button of a catalogue row and opens the detail page it starts. */
    private static ActivityScoreExchangeDetail detail(ActivityExchangeIntegral catalogue, RecyclerView list, int position) {
        row(list, position).findViewById(R.id.btn_exchange).performClick();
        return next(catalogue, ActivityScoreExchangeDetail.class);
    }

    private static String dialogInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a ScoreExchangeDialog, before its info text is read.
        assertTrue(dialog instanceof ScoreExchangeDialog);
        return ((TextView) dialog.findViewById(R.id.score_confirm_info_tv)).getText().toString();
    }

    @Test
    public void exchangeTakesThePointsAndIsRefusedWhenTheyFallShort() {
        ActivityCheckIntegral mine = Robolectric.buildActivity(ActivityCheckIntegral.class).setup().get();
        TextView points = mine.findViewById(R.id.check_integral_num);
        // The points load asynchronously, so the test waits for 600 to show.
        idleUntil(() -> "600".contentEquals(points.getText()));
        assertTrue(((TextView) mine.findViewById(R.id.tv_rule)).getText().toString().startsWith("Exchange points"));
        assertEquals(mine.getString(R.string.string_778), ((TextView) mine.findViewById(R.id.check_integral_status)).getText().toString());

        mine.findViewById(R.id.check_integral_next).performClick();
        ActivityExchangeIntegral catalogue = next(mine, ActivityExchangeIntegral.class);
        RecyclerView list = ((RefreshLoadMoreRecyclerView) catalogue.findViewById(R.id.main_recycle)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() == 4); // cash row + title row + 2 items

        // The socks cost 2000, more than the 600 kept, so the dialog shows string_834 and the
        // points stay at 600.
        ActivityScoreExchangeDetail socks = detail(catalogue, list, 3); // 2000 points
        socks.findViewById(R.id.exchange_detail_tv_change).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ScoreExchangeDialog);
        assertEquals(socks.getString(R.string.string_834), dialogInfo());
        assertEquals(600L, IntegralRoutes.pointsOf(user));

        ActivityScoreExchangeDetail credit = detail(catalogue, list, 2); // 500 points
        credit.findViewById(R.id.exchange_detail_tv_change).performClick();
        // The credit exchange first shows a confirm dialog; the wait makes sure that dialog is
        // showing and has confirm_btn before it is tapped.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // 600 - 500 leaves 100; the wait also needs the result ScoreExchangeDialog to be showing.
        idleUntil(() -> IntegralRoutes.pointsOf(user) == 100L
                && ShadowDialog.getLatestDialog() instanceof ScoreExchangeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(credit.getString(R.string.string_849), dialogInfo());
        List<Map<String, Object>> exchanges = Store.select("exchanges", "user_id", user.get("id"));
        // My newest exchange row has exchange_id 1.
        assertEquals(1L, ((Number) exchanges.get(exchanges.size() - 1).get("exchange_id")).longValue());
        // the item got is my task
        ShadowDialog.getLatestDialog().findViewById(R.id.score_confirm_btn).performClick();
        // The result dialog's button opens ActivityHomeTask, whose tab 2 lists the exchanged item
        // as my only task.
        RecyclerView myTasks = TaskCentreTest.tab(next(credit, ActivityHomeTask.class), 2);
        idleUntil(() -> myTasks.getAdapter().getItemCount() == 1 && "Phone credit 5000".contentEquals(
                ((TextView) row(myTasks, 0).findViewById(R.id.item_task_text)).getText()));
        // A newly built points screen shows the exchanged item as processing.
        TextView waiting = Robolectric.buildActivity(ActivityCheckIntegral.class).setup().get().findViewById(R.id.check_integral_status);
        idleUntil(() -> "Phone credit 5000 processing".contentEquals(waiting.getText()));

        // the ledger opened from the status row lists the points spent
        mine.findViewById(R.id.check_integral_rl_status).performClick();
        ActivityIntegralDetail ledger = next(mine, ActivityIntegralDetail.class);
        RecyclerView spent = ((RefreshLoadMoreRecyclerView) ledger.findViewById(R.id.bill_detail_recycler)).getRecyclerView();
        // Exactly one ledger row, because setUp emptied integral_records and only the credit
        // exchange spent points.
        idleUntil(() -> spent.getAdapter() != null && spent.getAdapter().getItemCount() == 1);
    }

    @Test
    public void cashRowExchangesThePointsAndOpensThePayPalWithdrawal() {
        ActivityExchangeIntegral catalogue = Robolectric.buildActivity(ActivityExchangeIntegral.class).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) catalogue.findViewById(R.id.main_recycle)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Row 0 is the cash row.
        assertEquals("PayPal cash 5.00", ((TextView) row(list, 0).findViewById(R.id.item_task_exchange_integral_title)).getText().toString());

        row(list, 0).findViewById(R.id.btn_exchange).performClick(); // 1000 points, 600 kept
        // The first tap is refused with a toast; the points are then raised to 1200 on the backend
        // row, and the same tap goes through.
        idleUntil(() -> "not enough points".equals(ShadowToast.getTextOfLatestToast()));
        user.put("integral", 1200L);
        row(list, 0).findViewById(R.id.btn_exchange).performClick();
        idleUntil(() -> shadowOf(catalogue).peekNextStartedActivity() != null);
        Intent paypal = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(ActivityPayPalWithdraw.class.getName(), paypal.getComponent().getClassName());
        // The PayPal page receives money 500 while the row shows 5.00.
        assertEquals(500, paypal.getIntExtra("money", 0));
        // 1200 - 1000 leaves 200.
        assertEquals(200L, IntegralRoutes.pointsOf(user));
    }

    /** The list of the detail tab showing one kind of entries (0 all, 1 earned, 2 spent). */
    private static RecyclerView tab(ActivityScoreDetail detail, int tag) {
        // Looks through the fragments attached to the activity for the ScoreDetailFragment whose
        // tag argument matches, and fails with an AssertionError when none does.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScoreDetailFragment && f.getArguments().getInt("tag") == tag) {
                return ((RefreshLoadMoreRecyclerView) f.getView().findViewById(R.id.detail_score_list)).getRecyclerView();
            }
        }
        throw new AssertionError("no tab " + tag);
    }

    @Test
    public void scoreDetailTabsSplitEarnedAndSpentPoints() {
        // Starting from 600, +30 and -500 give 130, the total expected below; the all tab then has
        // 2 entries, and the earned and spent tabs one each.
        IntegralRoutes.addPoints(user, 30, "Walk 3000 steps");
        IntegralRoutes.addPoints(user, -500, "Exchange: Phone credit 5000");
        ActivityExchangeIntegral catalogue = Robolectric.buildActivity(ActivityExchangeIntegral.class).setup().get();
        catalogue.findViewById(R.id.navi_action_complete).performClick();
        ActivityScoreDetail detail = next(catalogue, ActivityScoreDetail.class);
        TextView total = detail.findViewById(R.id.score_num);
        idleUntil(() -> "130".contentEquals(total.getText()) && tab(detail, 0).getAdapter().getItemCount() == 2
                && tab(detail, 1).getAdapter().getItemCount() == 1 && tab(detail, 2).getAdapter().getItemCount() == 1);
        // The detail page opens on the spent tab, index 2.
        assertEquals(2, detail.<androidx.viewpager.widget.ViewPager>findViewById(R.id.score_detail_viewpage).getCurrentItem());
        assertEquals("-500", ((TextView) row(tab(detail, 2), 0).findViewById(R.id.item_score)).getText().toString());
        assertEquals("+30", ((TextView) row(tab(detail, 1), 0).findViewById(R.id.item_score)).getText().toString());
        // every tab has entries: none shows the placeholder
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // layout_none_data must be GONE on every tab that has entries.
            if (f instanceof ScoreDetailFragment) assertEquals(View.GONE, f.getView().findViewById(R.id.layout_none_data).getVisibility());
        }
    }

    @Test
    public void scoreDetailTabOfTheFirstPageLeadsBackToIt() {
        ActivityExchangeIntegral catalogue = Robolectric.buildActivity(ActivityExchangeIntegral.class).setup().get();
        catalogue.findViewById(R.id.navi_action_complete).performClick();
        ActivityScoreDetail detail = next(catalogue, ActivityScoreDetail.class); // opens on the spent page
        androidx.viewpager.widget.ViewPager pages = detail.findViewById(R.id.score_detail_viewpage);
        // The page opened from the catalogue starts on the spent page, index 2.
        assertEquals(2, pages.getCurrentItem());
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.score_detail_tab_layout)).getTabAt(0).view.performClick();
        // Tapping the first tab's view moved the pager to page 0.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void scoreDetailLoadsTheNextPageAtTheEndOfTheList() {
        // With 25 earned entries, the first page shows 20 and scrolling to the end loads the
        // remaining 5.
        for (int i = 0; i < 25; i++) IntegralRoutes.addPoints(user, 10, "Walk " + i);
        ActivityExchangeIntegral catalogue = Robolectric.buildActivity(ActivityExchangeIntegral.class).setup().get();
        catalogue.findViewById(R.id.navi_action_complete).performClick();
        ActivityScoreDetail detail = next(catalogue, ActivityScoreDetail.class);
        RecyclerView earned = tab(detail, 1);
        idleUntil(() -> earned.getAdapter().getItemCount() == 20); // a page
        // Scrolling far past the end reaches the last row, which starts the next-page load.
        earned.scrollBy(0, 100000);
        idleUntil(() -> earned.getAdapter().getItemCount() == 25);
        // Row 24 is Walk 0, the first entry added, so entries are listed newest first.
        assertEquals("Walk 0", ((TextView) row(earned, 24).findViewById(R.id.item_title)).getText().toString());
    }
}
