/*
 * Robolectric tests of the body-data screen shown before a measurement. Each test clears the
 * backend store, logs in and opens the screen from a bare host. Values are set by opening a card,
 * dragging its wheel a number of items with synthetic touch events, and submitting. With the
 * first-run flags set and camera access granted, the changes must reach the server and the account
 * and the measuring page must open. On a first run, the notice dialog must lead to the fingertip
 * instructions with the server user left unchanged.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

/**
 * Body data before a test (J33): the user picks sex, birthday, height and weight on their wheels;
 * the changes go to the server and the account, then the camera measurement opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthUserInfoActivityTest {

    /**
     * Starts the screen from a bare host activity and returns it built by HealthUser.next.
     */
    private static HealthUserInfoActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthUserInfoActivity.start(host);
        return HealthUser.next(host, HealthUserInfoActivity.class);
    }

    /** Turns a wheel by the given number of items (positive: to later items), as a finger would. */
    private static void turn(View wheel, int items) throws Exception {
        Method itemHeight = null;
        // itemHeight is found by name on the wheel's class or any superclass, then made
        // accessible. If no class declares it, the loop reaches Object's null superclass and
        // throws.
        for (Class<?> c = wheel.getClass(); itemHeight == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) if (m.getName().equals("itemHeight")) itemHeight = m;
        }
        itemHeight.setAccessible(true);
        // The drag is 0.3 of an item longer than asked, so the wheel lands on the intended item
        // rather than short of it. Finger movement upward (negative dy) moves to later items. For
        // example, 95 items gives dy = -95.3 heights, and -6 gives +6.3 heights.
        float dy = -(items + Math.signum(items) * 0.3f) * (Float) itemHeight.invoke(wheel);
        long t = SystemClock.uptimeMillis();
        // A down, one move by dy and an up at the moved spot, 300 ms apart in event time, form a
        // single drag at a fixed x.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    private static void pick(Activity page, int card, int wheel, int items) throws Exception {
        // The card opens its picker, the wheel is turned, then submit keeps the wheel's current
        // value, so the steps must run in this order.
        page.findViewById(card).performClick();
        turn(page.findViewById(wheel), items);
        page.findViewById(R.id.bn_submit).performClick();
    }

    @Test
    public void changedBodyDataIsUploadedThenMeasuringOpens() throws Exception {
        Store.clear(); // no body data yet: the login brings the stored profile
        HealthUser.logIn();
        AppConfig.getInstance().setHealthFirstFlag(1); // the fingertip instructions were seen
        AppConfig.getInstance().setHealthUseFirst(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HealthUserInfoActivity page = open();

        // One item along the sex wheel; the server is later expected to hold sex 1.
        pick(page, R.id.cv_sex_activity_user_info, R.id.dlg_select_sex_wheel_view, 1);
        pick(page, R.id.cv_date_activity_user_info, R.id.wheel_year, -6); // 1996 -> 1990
        pick(page, R.id.cv_height_activity_user_info, R.id.wheel_height, 95); // 80 -> 175 cm
        pick(page, R.id.cv_weight_activity_user_info, R.id.wheel_weight1, 38); // 30 -> 68 kg
        // OK sends the changes, then moves on after the reply, which is why the next line waits.
        page.findViewById(R.id.tv_ok_activity_user_info).performClick();

        HealthUser.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        HealthUser.next(page, HealthFingerActivity.class);
        Map<String, Object> user = HealthUser.serverUser();
        assertEquals(1, ((Number) user.get("sex")).intValue());
        // Only the year is checked, by prefix, so whatever month and day the wheel kept still
        // pass.
        assertTrue(String.valueOf(user.get("birthday")), String.valueOf(user.get("birthday")).startsWith("1990"));
        UserInfo info = AccountHelper.getAccount().getUserInfo();
        // Height and weight are compared with a delta of 0, as exact values on the account's user
        // info.
        assertEquals(175, info.height, 0);
        assertEquals(68, info.weight, 0);
    }

    @Test
    public void firstRunShowsTheInstructionsAndUploadsNothing() throws Exception {
        Store.clear();
        HealthUser.logIn();
        // Copied before anything runs, so later changes to the server's row cannot alter the
        // snapshot.
        Map<String, Object> before = new HashMap<>(HealthUser.serverUser());
        HealthUserInfoActivity page = open();
        page.findViewById(R.id.tv_ok_activity_user_info).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no height or weight yet: OK does nothing

        pick(page, R.id.cv_sex_activity_user_info, R.id.dlg_select_sex_wheel_view, 1);
        pick(page, R.id.cv_height_activity_user_info, R.id.wheel_height, 95);
        pick(page, R.id.cv_weight_activity_user_info, R.id.wheel_weight1, 38);
        // With all three values now set, OK shows the first-use notice dialog instead of starting
        // a page at once.
        page.findViewById(R.id.tv_ok_activity_user_info).performClick();
        // the first-use notice, then on to the fingertip instructions
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        // The first run goes to the instructions page, not to the measuring page the other test
        // reaches.
        HealthUser.next(page, HealthFingerTipActivity.class);
        // Runs any queued callbacks before comparing, so an upload started late would still be
        // caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, HealthUser.serverUser());
    }
}
