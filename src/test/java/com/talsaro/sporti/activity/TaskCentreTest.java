/*
 * Exercises the task centre screen, ActivityHomeTask, opened on a chosen tab through its "tag"
 * extra, against the backend's integral routes. setUp logs in a device user, zeroes its points and
 * empties the sign-in and task-progress tables. Each test therefore starts with no streak and no
 * finished tasks. The tests then change points or insert rows directly on the user map and in
 * Store. Results are checked both on the screen's text and with IntegralRoutes.pointsOf. The tab
 * helper exposes a tab fragment's recycler view so its rows can be clicked.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.fragment.TaskBaseFragment;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.IntegralRoutes;

/**
 * J22: the task centre's daily sign-in, the make-up sign-in for a missed day, a task's page and a
 * task reward (the ad stand-in has no ad to show), the reward tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {
    /**
     * This map is the backend's user row, so a put such as the one on integral changes what the
     * server routes read.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
        // Points start at zero so that the sums asserted below are exact.
        user.put("integral", 0L);
        Store.table("sign_ins").clear();
        Store.table("task_progress").clear();
    }

    @Test
    public void signInOnceADayAndClaimADoneTask() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHomeTask.class).putExtra("tag", 0);
        ActivityHomeTask centre = Robolectric.buildActivity(ActivityHomeTask.class, intent).setup().get();
        TextView sign = centre.findViewById(R.id.home_task_sign_btn);
        TextView points = centre.findViewById(R.id.home_task_integral);
        // Waits until the status answer has set the button to its unsigned label.
        idleUntil(() -> centre.getString(R.string.home_task_sign).contentEquals(sign.getText()));

        sign.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sign_confirm).performClick();
        idleUntil(() -> centre.getString(R.string.home_task_signed).contentEquals(sign.getText()));
        // The first sign-in of the day disables the button and pays 10 points.
        assertFalse(sign.isEnabled());
        assertEquals("10", points.getText().toString());
        Intent success = shadowOf(centre).getNextStartedActivity();
        assertEquals(ActivitySignUpSuccess.class.getName(), success.getComponent().getClassName());
        // The success screen is told the streak is one day.
        assertEquals(1, success.getIntExtra("sign_days", 0));

        // "Walk 3000 steps" to do: its go button opens the walk tab
        RecyclerView tasks = tab(centre, 0);
        // Row 0 of the points tab is the walk task. While it is unfinished, its button navigates
        // rather than claims.
        row(tasks, 0).findViewById(R.id.btn_complete).performClick();
        Intent walk = shadowOf(centre).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), walk.getComponent().getClassName());
        // The deep link travels as a DeepLinkData in the native_extra of the intent.
        assertEquals("/main_page/walk", ((DeepLinkData) walk.getSerializableExtra("native_extra")).url);

        // "Walk 3000 steps" (30 points, with an ad placement) is done today
        IntegralRoutes.completeTask(user, 3, LocalDate.now().toString());
        // onRewardClaimed is called directly to make the screen reload its tasks. The first tab's
        // custom view then shows its ready dot.
        centre.onRewardClaimed();
        TabLayout tabs = centre.findViewById(R.id.home_task_tab_layout);
        View readyDot = tabs.getTabAt(0).getCustomView().findViewById(R.id.me_interst_red);
        idleUntil(() -> readyDot.getVisibility() == View.VISIBLE);
        row(tasks, 0).findViewById(R.id.btn_complete).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        // With no ad to show, this button only toasts a loading message and pays nothing, so the
        // points stay at the 10 from the sign-in.
        reward.findViewById(R.id.dlg_integral_tripe_bn).performClick();
        assertEquals("loading......", ShadowToast.getTextOfLatestToast());
        assertEquals(10L, IntegralRoutes.pointsOf(user));

        // The plain claim pays the task's 30 points.
        reward.findViewById(R.id.dlg_integral_reward_bn).performClick();
        // 10 from the sign-in plus 30 gives 40, on screen and on the server.
        idleUntil(() -> "40".contentEquals(points.getText()));
        assertEquals(40L, IntegralRoutes.pointsOf(user));
    }

    /** The list of a tab: 0 points tasks, 1 rewards, 2 my tasks. */
    static RecyclerView tab(ActivityHomeTask centre, int tab) {
        ViewPager pager = centre.findViewById(R.id.home_task_viewpager);
        // The list is read from the fragment that the pager adapter's getItem returns for that
        // position.
        return ((TaskBaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).recyclerView;
    }

    @Test
    public void rewardTabListsTheRewardsAndTheInviteeRewardIsClaimedOnce() {
        user = DeviceUser.logInByPhone("5550191");
        user.put("integral", 0L);
        // Setting an inviter makes this fresh user eligible for the invitee reward.
        user.put("inviter_id", ActivityGroupDetailTest.user("Fay").get("id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHomeTask.class).putExtra("tag", 1);
        ActivityHomeTask centre = Robolectric.buildActivity(ActivityHomeTask.class, intent).setup().get();
        RecyclerView rewards = tab(centre, 1);
        // the new-user and invitee rewards, the day's steps reward, inviting friends
        idleUntil(() -> rewards.getAdapter().getItemCount() == 4);
        // Row 1 is the invitee reward, following the new-user reward in row 0.
        row(rewards, 1).findViewById(R.id.item_task_money_complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reward_bn).performClick();
        // Claiming it pays 200 points on a balance of zero.
        idleUntil(() -> IntegralRoutes.pointsOf(user) == 200L);
        centre.onRewardClaimed();
        // After the reload, the claimed reward is gone and three rows are left, so it cannot be
        // claimed twice.
        idleUntil(() -> rewards.getAdapter().getItemCount() == 3);
    }

    @Test
    public void makeUpSignInFillsTheMissedDayForPoints() {
        // A sign-in two days ago and none yesterday set up exactly one missed day.
        Store.insert("sign_ins", Store.row("user_id", user.get("id"), "date", LocalDate.now().minusDays(2).toString()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHomeTask.class).putExtra("tag", 0);
        ActivityHomeTask centre = Robolectric.buildActivity(ActivityHomeTask.class, intent).setup().get();
        TextView sign = centre.findViewById(R.id.home_task_sign_btn);
        TextView days = centre.findViewById(R.id.home_task_sign_days);
        idleUntil(() -> centre.getString(R.string.home_task_sign).contentEquals(sign.getText()));
        sign.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sign_confirm).performClick();
        // yesterday was missed: today starts a new streak and the button offers the make-up
        idleUntil(() -> centre.getString(R.string.home_task_replenish_sign).contentEquals(sign.getText()));
        // After the gap the streak restarts at 1.
        assertEquals(centre.getString(R.string.home_task_sign_days, 1), days.getText().toString());

        ActivitySignUpSuccess success = WalletTest.next(centre, ActivitySignUpSuccess.class);
        // The success screen shows the 10 points paid.
        assertEquals("+10", ((TextView) success.findViewById(R.id.task_integral_num)).getText().toString());
        success.findViewById(R.id.sign_up_ok).performClick();
        assertTrue(success.isFinishing());

        // 10 points don't pay the 20 of a make-up
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dlg_sign_desc)).getText().toString().contains("20 points"));
        dialog.findViewById(R.id.dlg_sign_confirm).performClick();
        // The server refuses the make-up, and the points stay at 10.
        idleUntil(() -> "not enough points".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10L, IntegralRoutes.pointsOf(user));

        // 100 points are set directly on the user map so the make-up can be paid.
        user.put("integral", 100L);
        sign.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sign_confirm).performClick();
        idleUntil(() -> centre.getString(R.string.home_task_signed).contentEquals(sign.getText()));
        // The make-up fills yesterday, which joins two days ago and today into a 3-day streak.
        assertEquals(centre.getString(R.string.home_task_sign_days, 3), days.getText().toString());
        // The make-up costs 20 points: 100 - 20 = 80.
        assertEquals(80L, IntegralRoutes.pointsOf(user));
    }
}
