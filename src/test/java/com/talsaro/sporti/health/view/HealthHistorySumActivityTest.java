/*
 * Walks from a report detail or the health home into HealthHistorySumActivity and checks which
 * dated rows it shows. HealthUser.report stores readings at chosen epoch seconds. texts gathers
 * every shown TextView under a view. shows matches a prefix on those, optionally limited to one
 * view id, and the waits poll through it until the expected rows appear. The tests cover a
 * metric's trend, month tabs of all data, and pulse waves moved to a day chosen on
 * HealthCalendarActivity.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.data2.HealthMetric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.AppCalls;

/**
 * Health history (J34): a metric's card on the report opens that metric's trend with the day's
 * readings, the pulse card the day's pulse waves, moved to the day picked on the calendar; the
 * home's record button opens all data, one tab per month with its reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: the lists' rows below their charts are laid out
public class HealthHistorySumActivityTest {

    private static List<TextView> texts(View view, List<TextView> found) {
        // Only views that are actually on screen (isShown) are collected, so rows on hidden tabs
        // or pages never count as shown.
        if (view instanceof TextView && view.isShown()) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Whether a shown text (of the given view id, 0: any) starts with prefix. */
    private static boolean shows(Activity page, int id, String prefix) {
        for (TextView t : texts(page.getWindow().getDecorView(), new ArrayList<>())) {
            if ((id == 0 || t.getId() == id) && t.getText().toString().startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void metricCardOpensItsTrendWithTheDaysReadings() throws Exception {
        HealthUser.logIn();
        long now = System.currentTimeMillis() / 1000;
        // Both readings fall on the same day, 60 s apart, so the trend for that day must list
        // both.
        HealthUser.report(70, 121, 79, now - 60);
        long id = HealthUser.report(88, 135, 85, now);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthReportDetailActivity.start(host, String.valueOf(id));
        HealthReportDetailActivity report = HealthUser.next(host, HealthReportDetailActivity.class);

        report.findViewById(R.id.card_view_bp_activity_health_home).performClick();
        HealthHistorySumActivity history = HealthUser.next(report, HealthHistorySumActivity.class);
        assertEquals(HealthMetric.getTitle(history, HealthMetric.BloodPress),
                ((TextView) history.findViewById(R.id.tv_total_targert)).getText().toString());
        // The trailing space in "121/79 " and "135/85 " ends each number, so a longer value that
        // starts with the same digits does not match.
        HealthUser.idleUntil(() -> shows(history, 0, "121/79 ") && shows(history, 0, "135/85 "));
    }

    @Test
    public void allDataHasATabPerMonthWithItsReports() throws Exception {
        HealthUser.logIn();
        long now = System.currentTimeMillis() / 1000;
        // Forty days is more than any month's length, so the earlier report always falls in an
        // earlier month than now.
        long earlier = now - 40 * 86400L;
        HealthUser.report(64, 118, 76, earlier);
        HealthUser.report(81, 125, 82, now);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthHomeActivity.launch(0, host);
        HealthHomeActivity home = HealthUser.next(host, HealthHomeActivity.class);
        // Loading the home fills in its views later, so the test idles until the record button
        // exists before pressing it.
        HealthUser.idleUntil(() -> home.findViewById(R.id.iv_exist_examination_record) != null);
        home.findViewById(R.id.iv_exist_examination_record).performClick();
        HealthHistorySumActivity history = HealthUser.next(home, HealthHistorySumActivity.class);

        // Row times begin with "yyyy/MM/", so this prefix picks the rows of one month, for example
        // "2021/03/".
        String thisMonth = new SimpleDateFormat("yyyy/MM/").format(new Date(now * 1000));
        String before = new SimpleDateFormat("yyyy/MM/").format(new Date(earlier * 1000));
        int row = R.id.tv_time_item_health_history_adapter;
        // the month's local rows and its server answer both shown: a later answer would replace the month picked next
        HealthUser.idleUntil(() -> shows(history, row, thisMonth) && AppCalls.callsAnswered());
        // One more idle lets any update already posted land before the test checks that no
        // earlier-month rows are shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shows(history, row, before));
        // The month tabs are labelled with the month number alone, in "M" format: the first entry
        // is the current month and the second is the month forty days back.
        String[] months = {new SimpleDateFormat("M").format(new Date(now * 1000)),
                new SimpleDateFormat("M").format(new Date(earlier * 1000))};
        assertTrue(shows(history, 0, months[0]));

        View tab = null;
        for (TextView t : texts(history.getWindow().getDecorView(), new ArrayList<>())) {
            // The last shown text equal to the earlier month's number is taken as that month's tab
            // label.
            if (t.getText().toString().equals(months[1])) tab = t;
        }
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        // After the earlier month is picked, its rows must appear and the current month's rows
        // must be gone.
        HealthUser.idleUntil(() -> shows(history, row, before) && !shows(history, row, thisMonth));
    }

    @Test
    public void pulseWavesFollowTheDayPickedOnTheCalendar() throws Exception {
        HealthUser.logIn();
        long now = System.currentTimeMillis() / 1000;
        HealthUser.report(66, 119, 77, now - 86400L);
        long id = HealthUser.report(72, 122, 80, now);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthReportDetailActivity.start(host, String.valueOf(id));
        HealthReportDetailActivity report = HealthUser.next(host, HealthReportDetailActivity.class);
        report.findViewById(R.id.cv_exist_pulse_wave_activity_home).performClick();
        HealthHistorySumActivity history = HealthUser.next(report, HealthHistorySumActivity.class);
        // Today's wave times are matched only on "yyyy/MM/dd " so the exact time of day does not
        // matter.
        String today = new SimpleDateFormat("yyyy/MM/dd ").format(new Date(now * 1000));
        String yesterday = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date((now - 86400L) * 1000));
        int wave = R.id.pulse_view_item_time;
        HealthUser.idleUntil(() -> shows(history, wave, today));
        // The first 11 characters of the yesterday string are its "yyyy/MM/dd " part, so this
        // checks that no wave of that day is shown yet.
        assertTrue(!shows(history, wave, yesterday.substring(0, 11)));

        View pulsePage = null;
        for (TextView t : texts(history.getWindow().getDecorView(), new ArrayList<>())) {
            if (t.getId() == wave) pulsePage = (View) t.getParent();
        }
        while (pulsePage.findViewById(R.id.health_base_data_date) == null) pulsePage = (View) pulsePage.getParent();
        pulsePage.findViewById(R.id.health_base_data_date).performClick();
        Intent calendar = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(HealthCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // The calendar's answer is faked with the same contract HealthCalendarActivity keeps:
        // result code 8001 and the "millisecond" extra set to the chosen day's start.
        shadowOf(history).receiveResult(calendar, 8001,
                new Intent().putExtra("millisecond", DateUtil.getDayStart((now - 86400L) * 1000)));
        // After the answer, yesterday's wave must show with its full time down to the second, and
        // today's must be gone.
        HealthUser.idleUntil(() -> shows(history, wave, yesterday));
        assertTrue(!shows(history, wave, today));
    }
}
