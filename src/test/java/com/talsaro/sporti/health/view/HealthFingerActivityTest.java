/*
 * Drives HealthFingerActivity with synthetic camera frames and checks the readings it shows, the
 * report it stores and the result page that follows. open starts the page with a "screen_size"
 * extra. cameraOf reaches the page's static camera by reflection. feed pushes 225 NV21 frames
 * whose luma either pulses or stays dark, then drains the main looper. tearDown pauses, stops and
 * destroys the controller after every test, so that static camera is released before the next test
 * opens a new page.
 */
package com.talsaro.sporti.health.view;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaro.sporti.R;

import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.AppCalls;
import backend.Store;

/**
 * The camera health check (J33): fingertip preview frames go from the page's camera through
 * MeasureControllerImpl and health.jni.HeartRate; after 15 s of frames the readings show, the
 * report is stored on the server and the result screen shows it; the detailed report stays behind
 * the purchase (J34).
 */
@RunWith(RobolectricTestRunner.class)
public class HealthFingerActivityTest {

    /**
     * The controller is kept so tearDown can drive the lifecycle of whichever page the test
     * opened.
     */
    private ActivityController<HealthFingerActivity> controller;

    private HealthFingerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthFingerActivity.class);
        intent.putExtra("screen_size", 1);
        controller = Robolectric.buildActivity(HealthFingerActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // the page keeps its camera in a static field until onPause releases it
        controller.pause().stop().destroy();
    }

    private static Camera cameraOf() throws Exception {
        Field field = HealthFingerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return (Camera) field.get(null);
    }

    /** One NV21 preview frame: a reddish fingertip lit by the torch, luma carrying the pulse. */
    private static byte[] frame(Camera.Size size, int luma) {
        // NV21 holds width × height luma bytes followed by half that many interleaved V/U chroma
        // bytes, hence width × height × 3 / 2 in total.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        int pixels = size.width * size.height;
        java.util.Arrays.fill(data, 0, pixels, (byte) luma);
        // Every chroma pair gets the same two fixed bytes, so only the luma value changes from
        // frame to frame.
        for (int i = pixels; i + 1 < data.length; i += 2) {
            data[i] = (byte) 188;
            data[i + 1] = (byte) 128;
        }
        return data;
    }

    private static void feed(Camera camera, boolean finger) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // 225 frames with i / 15.0 as the time in seconds give 15 s of frames at 15 per second.
        for (int i = 0; i < 225; i++) {
            // A finger frame's luma swings 4 around 110 at 1.2 cycles per second: 1.2 × 60 = 72
            // beats per minute, the rate the tests expect within 3. Without a finger every frame
            // has a flat luma of 20.
            int luma = finger ? (int) Math.round(110 + 4 * Math.sin(2 * Math.PI * 1.2 * i / 15.0)) : 20;
            shadowOf(camera).invokePreviewCallback(frame(size, luma));
        }
        // Results are posted to the main looper, so the looper is idled once after the frames are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInMeasurementIsStoredAndItsResultShown() throws Exception {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        // The service config is synced, and the wait on payPoint ensures it has arrived, before
        // the page opens.
        AppConfig.getInstance().syncServiceConfig();
        idleUntil(() -> AppConfig.getInstance().payPoint != null);
        HealthFingerActivity activity = open();
        feed(cameraOf(), true);

        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthResultActivity.class.getName(), result.getComponent().getClassName());
        List<Map<String, Object>> reports = Store.select("health_reports", "user_id", AccountHelper.getUid());
        // The user's last report in the Store is the one this measurement just uploaded.
        Map<String, Object> report = reports.get(reports.size() - 1);
        assertEquals(String.valueOf(report.get("id")), result.getStringExtra("reportId"));
        long heartRate = (Long) report.get("heart_rate");
        // The double overload of assertEquals allows 69 to 75 around the 72 encoded in the frames.
        assertEquals(72, heartRate, 3);

        HealthResultActivity resultPage = Robolectric.buildActivity(HealthResultActivity.class, result).setup().get();
        // The heart rate appears on the result page with a space on each side of the number, so
        // the check cannot match a longer number that merely contains it.
        idleUntil(() -> text(resultPage, R.id.tv_heart_rate_number_activity_health_result).contains(" " + heartRate + " "));
        assertTrue(text(resultPage, R.id.tv_blood_pressure_number_activity_health_result)
                .contains(String.valueOf(report.get("systolic_pressure"))));
        // the page scrolls itself down over its results
        ScrollView results = resultPage.findViewById(R.id.activity_health_sv);
        HealthUser.idleUntil(() -> results.getScrollY() > 0);

        // unpaid: the detailed report stays behind the VIP page
        resultPage.findViewById(R.id.tv_share_activity_result).performClick();
        Intent next = shadowOf(resultPage).getNextStartedActivity();
        assertEquals(HealthVipPrivilegeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fingertipFramesGiveTheReadings() throws Exception {
        AccountHelper.getAccount().logout();
        HealthFingerActivity activity = open();
        feed(cameraOf(), true);

        // The readings are computed on the device, so they show even with no user logged in.
        int heartRate = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_heart_rate_activity_finger_health)).getText().toString());
        assertEquals(72, heartRate, 3);
        int systolic = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_systolic_pressure_activity_finger_health)).getText().toString());
        int diastolic = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_diastolic_pressure_activity_finger_health)).getText().toString());
        assertTrue(systolic > diastolic);
        int oxygen = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_blood_oxygen_activity_finger_health)).getText().toString());
        // Oxygen must be a percentage above 80 and at most 100.
        assertTrue(oxygen > 80 && oxygen <= 100);

        // no logged-in user: the server refuses the report and the page says so
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("please log in", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSecondRoundGivesTheSameReadings() throws Exception {
        AccountHelper.getAccount().logout();
        HealthFingerActivity activity = open();
        feed(cameraOf(), true);
        // The three readings are joined into one string so that the second round can be compared
        // in a single assertion.
        String first = text(activity, R.id.tv_systolic_pressure_activity_finger_health) + "/"
                + text(activity, R.id.tv_diastolic_pressure_activity_finger_health) + " "
                + text(activity, R.id.tv_blood_oxygen_activity_finger_health);

        // the same fingertip measured again reads the same
        feed(cameraOf(), true);
        assertEquals(first, text(activity, R.id.tv_systolic_pressure_activity_finger_health) + "/"
                + text(activity, R.id.tv_diastolic_pressure_activity_finger_health) + " "
                + text(activity, R.id.tv_blood_oxygen_activity_finger_health));
    }

    @Test
    public void framesWithoutAFingerMeasureNothing() throws Exception {
        HealthFingerActivity activity = open();
        // The heart-rate text before feeding is kept, so the test can show that dark frames leave
        // it unchanged.
        CharSequence before = ((TextView) activity.findViewById(R.id.tv_heart_rate_activity_finger_health)).getText();
        feed(cameraOf(), false);

        assertEquals(before, ((TextView) activity.findViewById(R.id.tv_heart_rate_activity_finger_health)).getText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
