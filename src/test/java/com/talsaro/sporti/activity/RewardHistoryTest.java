/*
 * Drives the step-reward screens through Robolectric against the in-process backend tables. Step
 * rows are inserted into Store, screens are opened by deep link or intent, and idleUntil polls
 * until network answers have landed on the main looper. One test checks that only days over the
 * step target are listed, and that drawing one credits the wallet and empties the list. Another
 * checks that a reload from the no-network page does not duplicate rows. The third follows red
 * packets from a share reward to today's step reward, with a single rating prompt and a refused
 * second draw.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.dialog.GradeDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;
import backend.routes.WalletRoutes;

/** J20: step cash rewards: the history lists the days whose reward waits; red packets draw and show them (and ask for a rating once). */
@RunWith(RobolectricTestRunner.class)
public class RewardHistoryTest {

    /**
     * Records a day's step count as a row of the backend's steps table. The row is keyed by the
     * user's id and the ISO date string that LocalDate.toString gives (yyyy-MM-dd), so the history
     * and reward routes see that day as walked.
     */
    private static void walk(Map<String, Object> user, LocalDate day, long steps) {
        Store.insert("steps", Store.row("user_id", user.get("id"), "local_date", day.toString(), "step", steps));
    }

    /**
     * Reads the amount text of the first row in the result screen's reward list. The tests compare
     * it with plain strings such as "100" and "500".
     */
    private static String amount(RedResultActivity result) {
        return ((TextView) row(result.findViewById(R.id.reward_list), 0).findViewById(R.id.red_get_num)).getText().toString();
    }

    @Test
    public void historyListsWaitingDaysAndDrawsOne() {
        Map<String, Object> user = DeviceUser.logInByPhone("5550177");
        walk(user, LocalDate.now().minusDays(1), 7000L); // over the 6000 target
        // 3000 steps stay under the target, so only yesterday may appear and the adapter count
        // must settle at exactly 1.
        walk(user, LocalDate.now().minusDays(2), 3000L);
        Application app = RuntimeEnvironment.getApplication();
        // Opening the page by its deep link path exercises the router's mapping too. The intent
        // the router started is then taken from the shadow application and built into a real
        // activity.
        DeepLinkRouter.open(app, new DeepLinkData("/history_reward", null));
        ActivityHistoryMoney page = Robolectric.buildActivity(ActivityHistoryMoney.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) page.findViewById(R.id.recylerview_histroy_money))
                .getRecyclerView();
        // The list is filled from a network answer delivered later on the main looper, so the test
        // polls for it. The null check on the adapter keeps the poll from throwing before the
        // first answer arrives.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View day = row(list, 0);
        assertEquals(LocalDate.now().minusDays(1).toString(),
                ((TextView) day.findViewById(R.id.item_history_time)).getText());

        // While a waiting day is listed, the empty-state layout must stay hidden.
        assertEquals(View.GONE, page.findViewById(R.id.layout_none_data).getVisibility());
        day.findViewById(R.id.item_history_get).performClick();
        // The row's get button shows a reward dialog, and its button triggers the draw.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reward_bn).performClick();
        // From an empty balance, the draw credits 500.
        idleUntil(() -> WalletRoutes.balanceOf(user) == 500L);
        idleUntil(() -> {
            // The row is removed on a delayed post, so plain idling would not run it. Each poll
            // therefore advances the main looper's clock by 100 ms until the only row is gone and
            // the empty-state layout shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the row goes 100 ms later
            return page.findViewById(R.id.layout_none_data).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void reloadFromTheNoNetworkPageListsEachDayOnce() {
        Map<String, Object> user = DeviceUser.logInByPhone("5550179");
        walk(user, LocalDate.now().minusDays(1), 7000L);
        Application app = RuntimeEnvironment.getApplication();
        DeepLinkRouter.open(app, new DeepLinkData("/history_reward", null));
        ActivityHistoryMoney page = Robolectric.buildActivity(ActivityHistoryMoney.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) page.findViewById(R.id.recylerview_histroy_money))
                .getRecyclerView();
        // Waits until the first answer has listed the single waiting day.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // the reload button of the no-network page, which another screen opened
        ActivityNoNetworkError error = Robolectric.buildActivity(ActivityNoNetworkError.class).setup().get();
        error.findViewById(R.id.item_btn_reload).performClick();
        // The error page finishes once its reload has been answered.
        idleUntil(error::isFinishing); // the history answered again
        // After the reload, the count must still be 1: the new answer replaces the listed rows
        // instead of adding to them.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void redPacketsShowTheirAmountAndTodaysIsDrawnOnce() {
        Map<String, Object> user = DeviceUser.logInByPhone("5550178");
        Application app = RuntimeEnvironment.getApplication();
        // the action the share screens send once the server paid a share reward
        Intent share = new Intent("com.talsaro.sporti.activity.RedRewardActivity")
                .putExtra("red_type", 2).putExtra("red_reward", 100);
        // Resolving the implicit action through the package manager checks that the manifest maps
        // it to an activity. The resolved class name then makes the intent explicit for
        // Robolectric.
        String target = app.getPackageManager().resolveActivity(share, 0).activityInfo.name;
        RedRewardActivity red = Robolectric.buildActivity(RedRewardActivity.class, share.setClassName(app, target))
                .setup().get();
        // next, from WalletTest, builds the activity that the red packet screen started.
        RedResultActivity result = next(red, RedResultActivity.class);
        assertEquals("100", amount(result));
        // The rating prompt appears after this first red packet result.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GradeDialog); // the rating prompt

        // 6500 steps today exceed the 6000 target, so today's step reward becomes drawable.
        walk(user, LocalDate.now(), 6500L);
        StatusLabel steps = new StatusLabel(); // the step row of the sport tab, reward waiting
        steps.type = 1;
        steps.mode = 1;
        RedRewardActivity.start(result, steps);
        RedRewardActivity draw = next(result, RedRewardActivity.class);
        // The draw screen finishes itself once the server has answered, after starting a new
        // result screen.
        idleUntil(draw::isFinishing);
        result = next(draw, RedResultActivity.class);
        assertEquals("500", amount(result));
        // The shown amount and the credit agree: 500 on a balance that started empty.
        assertEquals(500L, WalletRoutes.balanceOf(user));
        // Waiting for every outstanding call and then idling gives a second rating prompt the
        // chance to appear before the count. Exactly one GradeDialog over the whole test shows the
        // prompt is not repeated.
        idleUntil(AppCalls::callsAnswered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GradeDialog).count()); // asked once

        RedRewardActivity.start(result, steps);
        next(result, RedRewardActivity.class);
        // A second draw of today's reward is refused with a toast, and the balance below stays at
        // 500.
        idleUntil(() -> "string_394".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500L, WalletRoutes.balanceOf(user));
    }
}
