/*
 * Runs the result-to-feedback path for a stored health report and checks the feedback map the
 * server keeps on that report. openFromResult starts HealthResultActivity from a bare host
 * activity and presses its complete action to reach HealthFeedbackActivity. drag sends a
 * hand-built touch sequence to the heart-rate ruler. After submitting, each test waits for the
 * page to finish before reading Store.get("health_reports", id).get("feedback").
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

/**
 * Feedback on a result (J33): from the result screen's feedback button the user says the reading
 * was wrong, corrects the heart rate on its ruler and the server keeps the verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthFeedbackActivityTest {

    private static HealthFeedbackActivity openFromResult(long reportId) {
        // A bare Activity serves as the host because HealthResultActivity.start needs a context to
        // start from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthResultActivity.start(host, String.valueOf(reportId));
        HealthResultActivity result = HealthUser.next(host, HealthResultActivity.class);
        // The result page's navi_action_complete button is the way into the feedback page.
        result.findViewById(R.id.navi_action_complete).performClick();
        return HealthUser.next(result, HealthFeedbackActivity.class);
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The touch runs along the vertical middle of the view, starting 300 px from its left
        // edge.
        float y = view.getHeight() / 2f;
        float x = 300;
        // The press is followed by two moves to x + dx and then a release at that point, each half
        // a second apart. The ruler therefore ends up dragged by dx pixels, and the final move
        // adds no further distance before the finger lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void wrongReadingIsCorrectedAndStored() throws Exception {
        HealthUser.logIn();
        // The stored report has a heart rate of 70, systolic 121 and diastolic 79, timestamped now
        // in seconds.
        long id = HealthUser.report(70, 121, 79, System.currentTimeMillis() / 1000);
        HealthFeedbackActivity page = openFromResult(id);

        page.findViewById(R.id.rb_no_accurate_activity_health_feedback).performClick();
        // Choosing "not accurate" must show the heart-rate ruler.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_heart_rate_activity_finger_health).getVisibility());
        // Dragging the ruler 250 px to the left moves the heart rate from the report's 70 to the
        // 80 asserted below.
        drag(page.findViewById(R.id.hsv_heart_rate_activity_health_feedback), -250);
        ((EditText) page.findViewById(R.id.et_feedback_activity_health_feedback)).setText(" felt slower ");
        page.findViewById(R.id.tv_btn_activity_health_feedback).performClick();

        HealthUser.idleUntil(page::isFinishing);
        assertEquals("string_1222", ShadowToast.getTextOfLatestToast());
        Map<String, String> feedback = (Map<String, String>) Store.get("health_reports", id).get("feedback");
        assertEquals("2", feedback.get("result_flag"));
        // The text was entered with spaces at both ends, so the stored " felt slower " arriving as
        // "felt slower" shows that it is trimmed before sending.
        assertEquals("felt slower", feedback.get("other_feedback"));
        assertEquals("80", feedback.get("heart_rate"));
        // The key is spelled "systolic_prssure" as the server stores it. Its value keeps the
        // report's 121, because only the heart rate was corrected.
        assertEquals("121", feedback.get("systolic_prssure"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void accurateVerdictSendsNoReadings() throws Exception {
        HealthUser.logIn();
        long id = HealthUser.report(70, 121, 79, System.currentTimeMillis() / 1000);
        HealthFeedbackActivity page = openFromResult(id);

        // Choosing "not accurate" first and then "accurate" checks that the ruler hides again. A
        // verdict of "0" then carries no heart rate, while other_feedback is still sent as a key.
        page.findViewById(R.id.rb_no_accurate_activity_health_feedback).performClick();
        page.findViewById(R.id.rb_accurate_activity_health_feedback).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ll_heart_rate_activity_finger_health).getVisibility());
        page.findViewById(R.id.tv_btn_activity_health_feedback).performClick();

        HealthUser.idleUntil(page::isFinishing);
        Map<String, String> feedback = (Map<String, String>) Store.get("health_reports", id).get("feedback");
        assertEquals("0", feedback.get("result_flag"));
        assertNull(feedback.get("heart_rate"));
        assertTrue(feedback.containsKey("other_feedback"));
    }
}
