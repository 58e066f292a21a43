/*
 * Tests the fitness plan day screen against the backend store after a device login. A helper
 * starts the day screen through launchWithDay from a bare activity and waits until the server's
 * plan day fills the "DAY n" label. The tests then check that day 1 lists two courses, joins the
 * user to the plan and opens the "Warm up" detail with its two actions, and that day 2's start
 * button leads to the fitness VIP page. Two more tests seed a user plan with a chosen start time,
 * in seconds, to check the date picker paging a month back and the calendar showing full months
 * for a plan that has already ended.
 */
package com.talsaro.sporti.fitness.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.fitness.activity.Courses.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.widget.FitnessCourseDatePicker;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;
import backend.Store;
import backend.routes.FitnessRoutes;

/**
 * One day of a fitness plan (J30): the plan day comes from the server, opening it joins the user
 * to the plan, a free day's course opens its detail with its actions, and a members-only day stays
 * behind the fitness VIP page while unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDayCoursePlanTest {

    @Before
    public void setUp() {
        // A fresh device login before each test; openDay and the store lookups rely on its uid.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
    }

    /** The plan day screen as the plans home opens it for a day tile. */
    private ActivityDayCoursePlan openDay(int dayIndex) throws InterruptedException {
        // A plain activity serves only as the launcher whose started intent is captured.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityDayCoursePlan.launchWithDay(home, 1, dayIndex, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityDayCoursePlan activity = Robolectric.buildActivity(ActivityDayCoursePlan.class, intent).setup().get();
        // The label reads e.g. "DAY 2" for dayIndex 2 only after the plan day has come back from
        // the server.
        idleUntil(() -> ("DAY " + dayIndex).equals(text(activity, R.id.day_course_plan_date_tv)));
        return activity;
    }

    @Test
    public void freeDayOpensItsCourseAndJoinsThePlan() throws Exception {
        ActivityDayCoursePlan activity = openDay(1);
        RecyclerView rows = activity.findViewById(R.id.day_course_plan_items_rv);
        // Lays the list out at 1080 by 1920 px so its rows exist as child views; before layout
        // getChildAt(0) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("Warm up", ((TextView) first.findViewById(R.id.item_day_course_name_tv)).getText().toString());
        // Merely opening the day should join the plan, which shows up as a user_plans row for this
        // uid.
        idleUntil(() -> !Store.select("user_plans", "user_id", AccountHelper.getUid()).isEmpty());

        // Tapping the first row's action label starts the course detail for that row.
        first.findViewById(R.id.item_day_course_oper_tv).performClick();
        Intent courseIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFitnessCourse.class.getName(), courseIntent.getComponent().getClassName());
        Map<String, Object> course = Store.find("fitness_courses", "title", "Warm up");
        // The store keeps ids as Long while the intent carries an int, so the id is narrowed
        // before comparing.
        assertEquals(((Long) course.get("id")).intValue(), courseIntent.getIntExtra("course_id", 0));

        ActivityFitnessCourse detail = Robolectric.buildActivity(ActivityFitnessCourse.class, courseIntent).setup().get();
        idleUntil(() -> "Warm up".equals(text(detail, R.id.fitness_course_title_tv)));
        LinearLayout actions = detail.findViewById(R.id.fitness_course_action_container_ll);
        // Each of the course's two actions becomes one child of the action container.
        assertEquals(2, actions.getChildCount());
    }

    @Test
    public void membersOnlyDayStaysLockedWhileUnpaid() throws Exception {
        ActivityDayCoursePlan activity = openDay(2);
        // Day 2 is members-only; with no payment, start sends the user to the VIP page instead of
        // a course.
        activity.findViewById(R.id.day_course_plan_start_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityFitnessVipPrivilege.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void previousMonthPagesTheCalendarBack() throws Exception {
        FitnessRoutes.catalog();
        Calendar first = Calendar.getInstance();
        // Midnight on the first of this month; the milliseconds Calendar keeps vanish in the
        // division by 1000 below.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        // the plan began the day before this month's first, so day 2 is the first
        Store.table("user_plans").clear();
        // begin_ts is one day, 86400 s, before the first, so plan day 1 falls on the previous
        // month's last day and day 2 on the first.
        Store.insert("user_plans", Store.row("user_id", AccountHelper.getUid(),
                "plan_id", Store.find("fitness_plans", "title", "Fat burn").get("id"),
                "begin_ts", first.getTimeInMillis() / 1000 - 86400, "status", 1));
        ActivityDayCoursePlan activity = openDay(2);
        ViewPager calendar = activity.findViewById(R.id.fitness_datepicker_fitness_calender_view);
        int shown = calendar.getCurrentItem();
        ((FitnessCourseDatePicker) activity.findViewById(R.id.day_course_plan_date_fcdp)).previousMonth();
        // previousMonth pages the calendar ViewPager back exactly one page.
        assertEquals(shown - 1, calendar.getCurrentItem());
    }

    @Test
    public void calendarShowsTheDaysOfAnEndedPlan() throws Exception {
        FitnessRoutes.catalog();
        // the three-day plan began ten days ago, so today is none of its days
        Store.table("user_plans").clear();
        // Begins ten days, 10 × 86400 s, ago.
        Store.insert("user_plans", Store.row("user_id", AccountHelper.getUid(),
                "plan_id", Store.find("fitness_plans", "title", "Fat burn").get("id"),
                "begin_ts", System.currentTimeMillis() / 1000 - 10 * 86400, "status", 1));
        Activity plan = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened for the plan rather than a day, so the title shows a date, not "DAY n".
        ActivityDayCoursePlan.launchWithPlan(plan, 1, false);
        ActivityDayCoursePlan activity = Robolectric.buildActivity(ActivityDayCoursePlan.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        // The title is expected in year/month/day form with two-digit month and day.
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(System.currentTimeMillis());
        idleUntil(() -> today.equals(text(activity, R.id.day_course_plan_title_tv)));
        ViewPager calendar = activity.findViewById(R.id.fitness_datepicker_fitness_calender_view);
        // The pager creates its month pages only once measured and laid out.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        calendar.layout(0, 0, 1080, calendar.getMeasuredHeight());
        assertTrue(calendar.getChildCount() > 0);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            // Each month page must hold at least 28 children, the fewest days a month has, even
            // though the plan has ended.
            assertTrue(((android.view.ViewGroup) calendar.getChildAt(i)).getChildCount() >= 28); // a month's days
        }
    }
}
