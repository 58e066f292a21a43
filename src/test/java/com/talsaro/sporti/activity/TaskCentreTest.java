package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.WalletTest.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.talsaro.sporti.R;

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

/** J22: the task centre's daily sign-in and a task reward (the ad stand-in has no ad to show). */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {
    private Map<String, Object> user;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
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
        idleUntil(() -> centre.getString(R.string.home_task_sign).contentEquals(sign.getText()));

        sign.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sign_confirm).performClick();
        idleUntil(() -> centre.getString(R.string.home_task_signed).contentEquals(sign.getText()));
        assertFalse(sign.isEnabled());
        assertEquals("10", points.getText().toString());
        Intent success = shadowOf(centre).getNextStartedActivity();
        assertEquals(ActivitySignUpSuccess.class.getName(), success.getComponent().getClassName());
        assertEquals(1, success.getIntExtra("sign_days", 0));

        // "Walk 3000 steps" (30 points, with an ad placement) is done today
        IntegralRoutes.completeTask(user, 3, LocalDate.now().toString());
        centre.onRefresh();
        RecyclerView tasks = centre.findViewById(R.id.home_task_viewpager).findViewById(R.id.task_recycler);
        TabLayout tabs = centre.findViewById(R.id.home_task_tab_layout);
        View readyDot = tabs.getTabAt(0).getCustomView().findViewById(R.id.me_interst_red);
        idleUntil(() -> readyDot.getVisibility() == View.VISIBLE);
        row(tasks, 0).findViewById(R.id.btn_complete).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        reward.findViewById(R.id.dlg_integral_tripe_bn).performClick();
        assertEquals("loading......", ShadowToast.getTextOfLatestToast());
        assertEquals(10L, IntegralRoutes.pointsOf(user));

        reward.findViewById(R.id.dlg_integral_reward_bn).performClick();
        idleUntil(() -> "40".contentEquals(points.getText()));
        assertEquals(40L, IntegralRoutes.pointsOf(user));
    }
}
