/*
 * Robolectric test of the sport-plan path. The health home is launched with 2 and built, a fresh
 * report's result page is opened, and its button leads to the sport info page. The test answers
 * its two questions, with a check that one answer alone starts nothing. It then expects: the
 * server's evaluation row for the report with the chosen frequency, the plan page showing the
 * title of the plan the server recorded, and its sign-up opening the fitness VIP page.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.activity.ActivityFitnessVipPrivilege;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.Store;

/**
 * The AI sport plan from a result (J34): a test started for a sport plan leads from its result to
 * two questions; the server picks a plan from the answers and the report, and the plan page shows
 * it, its courses behind the membership.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSportInfoActivityTest {

    @Test
    public void answersGiveAPlanShownFromTheResult() throws Exception {
        HealthUser.logIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthHomeActivity.launch(2, host); // as the deep link to a sport plan does
        // Building the home runs its start-up. Taking its intent off the host's queue means the
        // next HealthUser.next on host finds the result page.
        HealthUser.next(host, HealthHomeActivity.class);
        long id = HealthUser.report(70, 121, 79, System.currentTimeMillis() / 1000);
        HealthResultActivity.start(host, String.valueOf(id));
        HealthResultActivity result = HealthUser.next(host, HealthResultActivity.class);
        // On the result page, the view with this share-named id is the one that leads to the sport
        // info page.
        result.findViewById(R.id.tv_share_activity_result).performClick();
        HealthSportInfoActivity info = HealthUser.next(result, HealthSportInfoActivity.class);

        info.findViewById(R.id.health_sport_info_little_physical_output_rb).performClick();
        info.findViewById(R.id.health_sport_info_gen_plan_tv).performClick();
        // With only one question answered, the generate click must start no activity. peek leaves
        // the queue untouched.
        assertNull(shadowOf(info).peekNextStartedActivity()); // one question still open
        info.findViewById(R.id.health_sport_info_3_sport_times_rb).performClick();
        info.findViewById(R.id.health_sport_info_gen_plan_tv).performClick();

        // The plan comes back from the server after a delay, so the looper runs until the plan
        // page is queued.
        HealthUser.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        HealthSportPlanActivity plan = HealthUser.next(info, HealthSportPlanActivity.class);
        List<Map<String, Object>> asked = Store.select("health_evaluations", "report_id", id);
        // The button named for three sport times is expected to be stored as 2 in
        // exercise_frequency.
        assertEquals(2L, asked.get(0).get("exercise_frequency"));
        // The plan id the server saved with the evaluation picks the plan row whose title the page
        // must show.
        Map<String, Object> chosen = Store.get("fitness_plans", (Long) asked.get(0).get("plan_id"));
        TextView title = plan.findViewById(R.id.health_sport_plan_title_tv);
        // The title is filled in after the page is built, so it is polled against the chosen row's
        // title.
        HealthUser.idleUntil(() -> chosen.get("title").equals(title.getText().toString()));

        // Sign-up must lead straight to the fitness VIP page. next fails if anything else was
        // started first.
        plan.findViewById(R.id.health_sport_plan_sign_up_tv).performClick();
        HealthUser.next(plan, ActivityFitnessVipPrivilege.class);
    }
}
