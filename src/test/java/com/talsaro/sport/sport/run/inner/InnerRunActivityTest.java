/*
 * Robolectric tests drive the indoor run screen against one real RejoiceService instance. setUp
 * logs in an account, creates and starts the service, and registers its binder so the screen's
 * bindService reaches that same object; tearDown takes it off EventBus again. startIndoorRun opens
 * the screen from RunNavigator's intent and moves the main looper past the countdown, so a run
 * record exists before any test acts. The tests check three things: stopping a run with no
 * distance discards it with a toast; the voice clips copied on first start are what the countdown
 * plays; and simulated accelerometer steps feed the dialog that sets step length from an entered
 * distance.
 */
package com.talsaro.sport.sport.run.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaExtractor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.sport.service.RejoiceService;
import com.talsaro.sporti.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.AppCalls;

@RunWith(RobolectricTestRunner.class)
public class InnerRunActivityTest {

    private Application app;
    private RejoiceService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A logged-in account with a fixed uid is in place before any service or screen is built.
        AccountHelper.getAccount().setUid(7);
        Account.setLoginStatus(true);
        // Started as the app starts it (EventBus subscriber), and handed to the screen's bind.
        service = Robolectric.buildService(RejoiceService.class).create().startCommand(0, 1).get();
        // Without this mapping, Robolectric's bindService would not hand out this service's
        // binder, and the screen would reach no service. Keeping the same instance also lets the
        // calibration test read getTotalStep from it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RejoiceService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // EventBus is process-wide: this test's service must not hear the next one's events.
        EventBus.getDefault().unregister(service);
    }

    /** The running tab's start button: 3-2-1, then the run starts. */
    private InnerRunActivity startIndoorRun() {
        InnerRunActivity activity = Robolectric.buildActivity(InnerRunActivity.class,
                RunNavigator.getInstance().createInnerRunIntent(app, null, "run")).setup().get();
        // The main looper is paused, so its clock is moved five seconds for the 3-2-1 countdown's
        // delayed messages to run. The plain idle then runs whatever those messages posted for
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anIndoorRunShorterThan20mIsDiscardedWithItsToast() {
        InnerRunActivity activity = startIndoorRun();
        // The last stored run shows the countdown actually started a run, so the stop below acts
        // on a real record.
        assertTrue("no run started", RunDbHelper.getLastRun() != null);

        // Stopping at once leaves no distance covered, so stop takes the too-short path: a toast,
        // and the screen finishing.
        activity.findViewById(R.id.stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.string_254), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Records the sound files the app hands to the decoder. */
    @Implements(MediaExtractor.class)
    public static class PlayedFiles extends ShadowMediaExtractor {
        /**
         * Static because Robolectric makes a new shadow for each MediaExtractor, so paths from
         * every extractor gather in one list. Copy-on-write lets the test read it while it is
         * being added to.
         */
        static final List<String> paths = new CopyOnWriteArrayList<>();

        @Implementation
        protected void setDataSource(String path) {
            paths.add(path);
            // Calling on keeps the shadow's own data-source handling in place after the path is
            // recorded.
            super.setDataSource(path);
        }
    }

    @Test
    @Config(shadows = PlayedFiles.class)
    public void theRunsVoicePromptPlaysAClipTheFirstStartCopied() {
        // The device login must succeed before the main screen starts; AppCalls.await turns the
        // callback call into a result the test can check.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup(); // the first start
        // Waits for the preference that marks the voice clips as copied. Without it, the run could
        // begin before the clip files exist on disk.
        AppCalls.idleUntil("voice copied", () -> AppContext.getDefaultPreferences().getBoolean("voice_player_init_v3", false));
        // Drops any paths recorded during the first start, so the first entry afterwards comes
        // from the run.
        PlayedFiles.paths.clear();
        startIndoorRun();
        AppCalls.idleUntil("a prompt played", () -> !PlayedFiles.paths.isEmpty());
        String played = PlayedFiles.paths.get(0);
        // The first clip played must be the countdown's file under files/voice/ewoman and must
        // exist as a file, which ties it to the copy made on first start.
        assertTrue(played, played.endsWith("/files/voice/ewoman/3.mp3") && new File(played).isFile()); // 3-2-1
    }

    @Test
    public void stepLengthIsCalibratedFromTheEnteredDistanceAndAnOutOfRangeValueIsRefused() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        InnerRunActivity activity = startIndoorRun();
        // Fifty seconds at two steps a second is 100 steps. The 80 to 120 range below leaves room
        // for the step counting to miss or add a few.
        walk(accelerometer, 50); // about 100 steps
        long steps = service.getTotalStep();
        assertTrue("steps: " + steps, steps >= 80 && steps <= 120);

        activity.findViewById(R.id.tv_rundata_exchage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no calibration dialog", dialog != null && dialog.isShowing());
        EditText input = dialog.findViewById(R.id.et_inner_input);

        // 0.5 km over about 100 steps is about 5 m a step, so the dialog refuses it with a toast
        // and stays open for another try.
        input.setText("0.5"); // 500 m: over 1.2 m a step
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(app.getString(R.string.string_253), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 0.07 km over about 100 steps is about 0.7 m a step, inside the accepted range.
        input.setText("0.07");
        dialog.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The stored step length is 70 m divided by the counted steps, e.g. 70 / 100 = 0.7 m. The
        // 0.006 tolerance allows a small difference in the stored value.
        assertEquals(70f / steps, AppConfig.getInstance().getStepLength(), 0.006f);
        // After a valid entry, the screen's distance shows the entered figure as typed.
        assertEquals("0.07", ((TextView) activity.findViewById(R.id.running_current_distance)).getText().toString());
    }

    /** Walking at 2 steps a second, sampled at 50 Hz: a 1 g wave with 0.6 g swings. */
    private void walk(Sensor accelerometer, int seconds) {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // t advances 20,000,000 ns, i.e. 20 ms, per sample, giving 50 samples a second; 50 seconds
        // sends 2500 samples.
        for (long i = 0, t = 0; i < seconds * 50L; i++, t += 20_000_000L) {
            // Gravity plus a 6 m/s² sine at 2 Hz gives two peaks a second, each meant to read as
            // one step.
            float z = 9.81f + 6f * (float) Math.sin(2 * Math.PI * 2 * (t / 1e9));
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).setTimestamp(t).build());
        }
        // Runs the main-looper work the sensor events posted before the caller reads the step
        // count.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
