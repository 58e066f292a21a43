/*
 * Runs the step service under simulated sensors and checks how steps reach the store, the
 * broadcast and the foreground notification. setUp resets the shared step store, logs in a user so
 * the service is actually started, and records every step broadcast. startService must run before
 * counterReads or stopService, because it sets the controller that stopService reuses. One test
 * feeds a hardware step counter. The other feeds only an accelerometer wave, so steps are detected
 * from it.
 */
package com.talsaro.sport.sport.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceAutoStepTest {

    private Application app;
    private ShadowSensorManager sensors;
    /**
     * step_count of each STEP_CHANGED broadcast, in arrival order.
     */
    private final List<Integer> broadcastSteps = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The step store is a process-wide singleton: forget the last section end of an earlier
        // test, whose clock may be later than this one's.
        FootRecordDbHelper.getInstance().accumulateStep(0, 0, 0);
        AccountHelper.getAccount().setUid(7);
        // startStepService sends no start while logged out, so a uid and logged-in status are set
        // first.
        Account.setLoginStatus(true);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastSteps.add(intent.getIntExtra("step_count", -1));
            }
        }, new IntentFilter("com.talsaro.sporti.STEP_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Set by startService and reused by stopService, so that the stop reaches the same service
     * instance.
     */
    private ServiceController<ServiceAutoStep> controller;

    /** Starts the step service the way the app does and returns it running. */
    private ServiceAutoStep startService() {
        ServiceAutoStep.startStepService(app);
        Intent started = nextStartOfStepService();
        assertNotNull("startStepService sends no start for a logged-in user", started);
        // startId 1 for the first start. The stop below uses startId 2.
        controller = Robolectric.buildService(ServiceAutoStep.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The last start request for the step service (the app's start may ask for other services). */
    private Intent nextStartOfStepService() {
        Intent found = null;
        // Drains every queued service start and keeps the last one aimed at ServiceAutoStep.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (ServiceAutoStep.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /** Stops it the way the app does: the pending section is saved. */
    private void stopService() {
        ServiceAutoStep.stopStepService(app);
        // The stop arrives as another start command to the running service. The idle lets the
        // pending section be saved before the store is read.
        controller.withIntent(nextStartOfStepService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void counterReads(Sensor sensor, float total) {
        // A step counter reports the running total since boot, so each call sends one reading and
        // idles the looper to let the service handle it.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{total})
                .setTimestamp(System.nanoTime()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hardwareCounterStepsAreStoredShownAndBroadcast() {
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        long today = DateUtil.getDayStart(System.currentTimeMillis());
        // A negative day count is treated as 0, and only the steps added by this test are
        // compared.
        int before = Math.max(0, FootRecordDbHelper.getInstance().getDaySteps(today));
        ServiceAutoStep service = startService();

        // Booted today: the counter's first value is counted, then each rise of 5 or more.
        counterReads(counter, 120);
        counterReads(counter, 150);
        counterReads(counter, 152);

        // 120 is counted as the first value. The rise of 30 to 150 is counted, but the rise of 2
        // to 152 is below 5 and is not. Today's count and the last broadcast are therefore 150.
        assertEquals(150, StepCounter.getTodayStepCount());
        assertEquals(Integer.valueOf(150), broadcastSteps.get(broadcastSteps.size() - 1));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The foreground notification uses Integer.MAX_VALUE as its id.
        assertEquals(Integer.MAX_VALUE, shadowOf(service).getLastForegroundNotificationId());

        stopService();
        // After the stop, the stored day total has risen by the same 150.
        assertEquals(150, FootRecordDbHelper.getInstance().getDaySteps(today) - before);
    }

    @Test
    public void withoutStepCounterTheAccelerometerDetectorCountsSteps() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        long today = DateUtil.getDayStart(System.currentTimeMillis());
        int before = Math.max(0, FootRecordDbHelper.getInstance().getDaySteps(today));
        startService();

        // 10 s of walking at 2 steps/s sampled at 50 Hz: a 1 g wave with 0.6 g swings.
        long t = 0;
        // 500 samples 20 ms apart make 10 s at 50 Hz.
        for (int i = 0; i < 500; i++, t += 20_000_000L) {
            // 9.81 plus 6 times a 2 Hz sine: gravity with swings of about 0.6 g, so about 20 peaks
            // in 10 s.
            float z = 9.81f + 6f * (float) Math.sin(2 * Math.PI * 2 * (t / 1e9));
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z})
                    .setTimestamp(t).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        stopService();

        int steps = FootRecordDbHelper.getInstance().getDaySteps(today) - before;
        // Detection is approximate, so any count from 5 to the 20 peaks fed in is accepted.
        assertTrue("steps: " + steps, steps >= 5 && steps <= 20);
    }
}
