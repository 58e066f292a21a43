package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.talsaro.sporti.R;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.language.LanguageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The camera health check (J33): fingertip preview frames go from the page's camera through
 * MeasureControllerImpl and health.jni.HeartRate; after 15 s of frames the readings show.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthFingerActivityTest {

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        LanguageManager.initialize(RuntimeEnvironment.getApplication());
        ApiClient.setInstance(new ApiClient(RuntimeEnvironment.getApplication()));
        NetStatusObserver.refreshState();
    }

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
        return (Camera) field.get(null);
    }

    /** One NV21 preview frame: a reddish fingertip lit by the torch, luma carrying the pulse. */
    private static byte[] frame(Camera.Size size, int luma) {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        int pixels = size.width * size.height;
        java.util.Arrays.fill(data, 0, pixels, (byte) luma);
        for (int i = pixels; i + 1 < data.length; i += 2) {
            data[i] = (byte) 188;
            data[i + 1] = (byte) 128;
        }
        return data;
    }

    private static void feed(Camera camera, boolean finger) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < 225; i++) {
            int luma = finger ? (int) Math.round(110 + 4 * Math.sin(2 * Math.PI * 1.2 * i / 15.0)) : 20;
            shadowOf(camera).invokePreviewCallback(frame(size, luma));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fingertipFramesGiveTheReadings() throws Exception {
        HealthFingerActivity activity = open();
        feed(cameraOf(), true);

        int heartRate = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_heart_rate_activity_finger_health)).getText().toString());
        assertEquals(72, heartRate, 3);
        int systolic = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_systolic_pressure_activity_finger_health)).getText().toString());
        int diastolic = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_diastolic_pressure_activity_finger_health)).getText().toString());
        assertTrue(systolic > diastolic);
        int oxygen = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_blood_oxygen_activity_finger_health)).getText().toString());
        assertTrue(oxygen > 80 && oxygen <= 100);
    }

    @Test
    public void framesWithoutAFingerMeasureNothing() throws Exception {
        HealthFingerActivity activity = open();
        CharSequence before = ((TextView) activity.findViewById(R.id.tv_heart_rate_activity_finger_health)).getText();
        feed(cameraOf(), false);

        assertEquals(before, ((TextView) activity.findViewById(R.id.tv_heart_rate_activity_finger_health)).getText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
