/*
 * An outdoor run is driven end to end. The run deep link makes the app start RejoiceService and
 * the run screen; the test builds both from the intents the app fired, makes the service and
 * GoogleLocaitonService bindable, then feeds GPS fixes that move north. It checks the live
 * distance, time and pace, that fixes during a pause add neither distance nor time, and that after
 * stop the saved record carries the expected state, distance and track points. The fields north
 * and fixTime carry the position and fix clock from one runNorth call to the next.
 */
package com.talsaro.sport.sport.run.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.map.google.GoogleLocaitonService;
import com.talsaro.sport.sport.service.RejoiceService;
import com.talsaro.sport.sport.view.ViewPagerLayout;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RejoiceService service;
    private LocationManager gps;
    /**
     * Metres run north from the start point, summed by runNorth and turned into latitude.
     */
    private double north = 0;
    /**
     * Elapsed-realtime nanoseconds stamped on each fix, five seconds more per fix.
     */
    private long fixTime = 0;

    @Before
    public void setUp() {
        AccountHelper.getAccount().setUid(7);
        Account.setLoginStatus(true);
        // Location permissions and an enabled GPS provider let the location service receive the
        // simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(service);
    }

    @Test
    public void anOutdoorRunRecordsItsGpsTrackWithPauseAndIsSaved() {
        // The run tab's link: starts the run service, then opens the run screen
        DeepLinkRouter.open(app, DeepLinkData.parse("yodo://com.talsaro.sporti/run_prepare"));
        // The activity intent from the link, kept until the services it needs are ready.
        Intent open = shadowOf(app).getNextStartedActivity();
        Intent start;
        // The link may start other services as well; they are skipped until the RejoiceService
        // intent, so the service is built with the start intent the app made.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!RejoiceService.class.getName().equals(start.getComponent().getClassName()));
        service = Robolectric.buildService(RejoiceService.class, start).create().startCommand(0, 1).get();
        // Both binders are registered before the run screen is built, so the binds it makes during
        // setup find them.
        bindable(RejoiceService.class, service.onBind(null));
        bindable(GoogleLocaitonService.class, Robolectric.buildService(GoogleLocaitonService.class).create().get().onBind(null));
        RunningActivity activity = Robolectric.buildActivity(RunningActivity.class, open).setup().get();
        // idle(0) runs all pending work on every looper without moving the main clock.
        idle(0);

        activity.findViewById(R.id.btn_fragment_run_out_start2).performClick();
        // Four seconds covers the 3-2-1 countdown before fixes are sent.
        idle(4); // 3-2-1
        for (int i = 0; i < 10; i++) {
            runNorth(12);
        }
        // The pattern accepts 0.09 to 0.11 km around the 108 m expected, so one fix more or less
        // still passes.
        String distance = text(activity, R.id.out_sport_distance); // 9 x 12 m
        assertTrue(distance, distance.matches("0\\.(09|1[01])km"));
        String time = text(activity, R.id.out_sport_time); // the run's clock is the wall clock
        // Each runNorth sleeps one real second, so ten fixes put the clock between 00:10 and
        // 00:59.
        assertTrue(time, time.matches("00:[1-5]\\d"));
        // Pace shows as minutes and seconds, such as 5'30'', with one digit of minutes.
        assertTrue(text(activity, R.id.out_sport_speed).matches("[1-9]'\\d\\d''")); // pace

        ViewPagerLayout buttons = (ViewPagerLayout) ((ViewGroup) activity.findViewById(R.id.running_but_layout)).getChildAt(0);
        // Page 0 of the button pager is the pause control; setting it stands in for the swipe.
        buttons.getViewPager().setCurrentItem(0); // swipe to pause
        idle(0);
        // 24 m run while paused; the equal texts below prove the pause froze both distance and
        // clock, even though two real seconds passed.
        runNorth(12);
        runNorth(12);
        assertEquals(distance, text(activity, R.id.out_sport_distance));
        assertEquals(time, text(activity, R.id.out_sport_time));
        // Restart resumes the run, so the next four fixes count again.
        activity.findViewById(R.id.restart).performClick();
        idle(0);
        for (int i = 0; i < 4; i++) {
            runNorth(12);
        }
        // Stop ends the run and saves it, which the queries below read back.
        activity.findViewById(R.id.stop).performClick();
        idle(0);

        RunRecord run = new RunRecord();
        // queryLatestRecord fills the given record and returns true when a run is found.
        assertTrue(RunnerDbHelper.getInstance().queryLatestRecord(false, run, 0));
        assertEquals(3, run.getIsup());
        // 12 x 12 m, without the way run while paused
        assertTrue("distance " + run.getDistance(), run.getDistance() > 135 && run.getDistance() < 155);
        // At least 8 track points must be stored under the run's local id.
        assertTrue(RunnerDbHelper.getInstance().queryGpsPoints(run.getLocalId(), 100).size() >= 8);
    }

    private void bindable(Class<?> service, IBinder binder) {
        // Maps the explicit intent for that class to the given binder, which is what bindService
        // with such an intent gets.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    private static String text(RunningActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A fix a second later by the wall clock, which stamps the track (5 s later for the request's interval). */
    private void runNorth(double meters) {
        north += meters;
        fixTime += 5_000_000_000L;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111,195 m, so each 12 m step adds about 0.000108° to
        // -6.2.
        fix.setLatitude(-6.2 + north / 111_195);
        fix.setLongitude(106.84);
        fix.setAccuracy(8);
        // Speed is half the step's metres, e.g. 6 for a 12 m step.
        fix.setSpeed((float) meters / 2);
        fix.setElapsedRealtimeNanos(fixTime);
        try {
            // A real second passes so the wall clock, which stamps the track and the run clock,
            // moves on between fixes.
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        shadowOf(gps).simulateLocation(fix);
        // Two seconds on the main clock let the screen and service handle the fix before the next
        // one.
        idle(2);
    }

    private static void idle(int seconds) {
        // Background loopers run first, so work they post to the main looper is handled when it
        // idles below.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
