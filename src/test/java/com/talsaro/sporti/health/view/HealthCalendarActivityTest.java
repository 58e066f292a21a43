/*
 * Opens HealthCalendarActivity with an "in_times" day and taps through its month page, then reads
 * the "millisecond" extra it finishes with. millis builds the expected local midnights. dayCell
 * finds a day's number on the month page currently scrolled into view, using a depth-first text
 * search. The tests cover a normal tap, the today button, and a tap on a day before the enabled
 * range.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.calendarview.weiget.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/**
 * The health history's month calendar: it opens on the day it is handed, a tapped day is sent back
 * as that day's local midnight with result 8001, days before 2019 can't be chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCalendarActivityTest {

    private static long millis(int year, int month, int day) {
        // clear() zeroes every field before set, so the hour, minute, second and millisecond are
        // all 0. The result is local midnight, the form the screen is expected to return.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months count from 0, so month - 1 turns the human month into its field value:
        // millis(2021, 3, 20) is 20 March 2021 at 00:00 local time.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    private static HealthCalendarActivity open(long shownDay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthCalendarActivity.class);
        // "in_times" carries the day the calendar opens on, in epoch milliseconds.
        intent.putExtra("in_times", shownDay);
        ActivityController<HealthCalendarActivity> controller =
                Robolectric.buildActivity(HealthCalendarActivity.class, intent).setup();
        return controller.get();
    }

    /** The cell of a day on the month page the calendar shows. */
    private static View dayCell(CalendarView calendar, String day) {
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View page = calendar.getChildAt(i);
            // The calendar's children are month pages laid side by side. Only the page whose left
            // edge equals the current scroll offset is on screen, so neighbouring months, which
            // also contain a "20" or a "5", are skipped.
            if (page.getLeft() != calendar.getScrollX()) {
                continue;
            }
            View cell = find((ViewGroup) page, day);
            if (cell != null) {
                return cell;
            }
        }
        throw new AssertionError("no day " + day + " on the shown page");
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the whole text, so searching for "5" does not match "15" or
            // "25". The first match in depth-first order wins.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedDayComesBackAsItsMidnight() {
        // Opening at 10:00 on 15 March 2021 shows that the answer is truncated to midnight:
        // tapping the 20th must return millis(2021, 3, 20), not 20 March at 10:00.
        HealthCalendarActivity activity = open(millis(2021, 3, 15) + 10 * 3600_000L);
        CalendarView calendar = activity.findViewById(R.id.calender_view_activity_health_calendar);

        dayCell(calendar, "20").performClick();
        activity.findViewById(R.id.tv_ok_activity_health_calendar).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(8001, shadowOf(activity).getResultCode());
        assertEquals(millis(2021, 3, 20),
                shadowOf(activity).getResultIntent().getLongExtra("millisecond", 0));
    }

    @Test
    public void todayButtonChoosesToday() {
        HealthCalendarActivity activity = open(millis(2021, 3, 15));
        activity.findViewById(R.id.tv_today_activity_health_calendar).performClick();
        activity.findViewById(R.id.tv_ok_activity_health_calendar).performClick();

        Calendar now = Calendar.getInstance();
        // The expected value is today's local midnight, rebuilt from the current date's year,
        // month and day.
        assertEquals(millis(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
                shadowOf(activity).getResultIntent().getLongExtra("millisecond", 0));
    }

    @Test
    public void dayBeforeTheEnabledRangeIsNotChosen() {
        // Opening on 10 June 2018 shows the June 2018 page, where every day falls before the
        // enabled range.
        HealthCalendarActivity activity = open(millis(2018, 6, 10));
        CalendarView calendar = activity.findViewById(R.id.calender_view_activity_health_calendar);

        dayCell(calendar, "5").performClick();
        activity.findViewById(R.id.tv_ok_activity_health_calendar).performClick();

        // nothing chosen: the screen answers with the day it opened on, not 5 June 2018
        long answered = shadowOf(activity).getResultIntent().getLongExtra("millisecond", 0);
        assertEquals(millis(2018, 6, 10), answered);
    }
}
