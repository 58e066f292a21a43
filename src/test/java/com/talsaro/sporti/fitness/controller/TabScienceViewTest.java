/*
 * Opens MainActivity after a device login, switches to the science tab and waits for the server's
 * single plan type, Burn, and the plan list. It checks the first plan card, Fat burn, and its
 * three-day strip. Then it taps days: Day 1 starts ActivityDayCoursePlan with day_index 1, and the
 * members-only Day 2 starts the VIP page for this unpaid user.
 */
package com.talsaro.sporti.fitness.controller;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.fitness.activity.ActivityDayCoursePlan;
import com.talsaro.sporti.fitness.activity.ActivityFitnessVipPrivilege;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;

/**
 * The fitness plans home (J30): the science tab lists the server's plans by type, each plan with
 * its day strip; a free day opens that plan day, a members-only day the VIP page while unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScienceViewTest {

    /**
     * A fixed 1080x1920 measure and layout pass makes a RecyclerView bind its visible children.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The strip's tile of that day (finished days move to the end). */
    private static View tile(RecyclerView days, String day) {
        // Matches by label rather than position, since finished days move to the end. Only
        // laid-out children are searched.
        for (int i = 0; i < days.getChildCount(); i++) {
            View tile = days.getChildAt(i);
            if (day.equals(((TextView) tile.findViewById(R.id.day_num)).getText().toString())) return tile;
        }
        throw new AssertionError(day + " not shown");
    }

    @Test
    public void plansShowByTypeAndDaysOpenByMembership() throws Exception {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_science_rl).performClick();
        TabLayout types = main.findViewById(R.id.science_tast_tablayout);
        // Both the tab and the list depend on the server response, so the test waits for both.
        idleUntil(() -> types.getTabCount() == 1 && main.findViewById(R.id.task_recycler) != null);
        assertEquals("Burn", ((TextView) types.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_title)).getText());

        RecyclerView plans = main.findViewById(R.id.task_recycler);
        // A nonzero height from the activity's own layout, checked before the manual pass, shows
        // the list really has room under the banner.
        assertTrue("plans shown under the banner", plans.getHeight() > 0);
        layout(plans);
        View card = plans.getChildAt(0);
        assertEquals("Fat burn", ((TextView) card.findViewById(R.id.item_title)).getText().toString());
        RecyclerView days = card.findViewById(R.id.video_list);
        layout(days);
        assertEquals(3, days.getAdapter().getItemCount());

        tile(days, "Day 1").performClick();
        // getNextStartedActivity consumes the intent, so the Day 2 tap's intent is read fresh.
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDayCoursePlan.class.getName(), day.getComponent().getClassName());
        assertEquals(1, day.getIntExtra("day_index", 0));
        tile(days, "Day 2").performClick();
        assertEquals(ActivityFitnessVipPrivilege.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
