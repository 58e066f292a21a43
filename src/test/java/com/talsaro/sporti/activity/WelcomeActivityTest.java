/*
 * Checks the splash screen's daily ad flow and the walk page's step readout against the backend
 * Store. Each test first logs in through logInByPhone, which asks the server for an SMS code,
 * reads that code back from AccountRoutes and completes the login. The helper until polls a
 * condition while draining the main looper. Store is cleared before each test and the ads table
 * again after it, so an ad inserted here does not reach other tests' splashes. The ad test moves
 * the main looper's clock forward with idleFor to reach the splash's timed steps instead of
 * waiting in real time.
 */
package com.talsaro.sporti.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.AppHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.AppCalls;
import backend.Backend;
import backend.Store;
import backend.routes.AccountRoutes;

/** J1: the splash with its daily ad from /ads/get_ads, and today's steps on the walk page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        // Empties every table so users, codes and ads from earlier tests don't leak into this one.
        Store.clear();
    }

    @After
    public void tearDown() {
        Store.table("ads").clear();
    }

    @Test
    public void loggedInUserSeesTheDailyAdOnceThenLogin() throws Exception {
        logInByPhone("5550142");
        // The picture is saved through Backend so the ad's pic field names a file the app can
        // fetch.
        String pic = Backend.saveFile(new byte[]{1, 2, 3}, "ad.png");
        Store.insert("ads", Store.row("pic", pic, "url", "http://ad.example/", "ads_type", 0,
                "ads_material", 1, "ads_time", 2, "ads_flag_show", 1));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The private adsLoaded field is read by reflection; the ad request answers off the main
        // thread, so this polls, and the one-second idle then lets the splash apply the ad.
        until(() -> ReflectionHelpers.<Boolean>getField(welcome, "adsLoaded"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // the image ad replaces the splash picture, with its "ad" mark and close button
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ads_image).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_bg).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.textView_ads).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.imageView_close).getVisibility());
        // The ad is now marked as shown today, which is what makes the second start below ask for
        // none.
        assertTrue(AppHelper.isDailyShown(welcome));
        assertFalse(welcome.isFinishing());

        // after the ad's own time the app goes on to the login choice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
        // The login choice is read from the application's shadow, not the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());

        // shown once a day: the next start asks for no ads
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // On the second start adsLoaded stays false and the splash finishes within the same
        // one-second idle without showing an ad.
        assertFalse(ReflectionHelpers.<Boolean>getField(again, "adsLoaded"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void walkPageShowsTodaysStepsFromTheStepService() throws Exception {
        logInByPhone("5550143");
        // Built with an explicit intent; the idle that follows lets its pages and receivers
        // register before the broadcast is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // what the step service broadcasts on each new step count
        Intent steps = new Intent("com.talsaro.sporti.STEP_CHANGED").putExtra("step_count", 4321)
                .setPackage(main.getPackageName());
        // setPackage keeps delivery inside this app; the walk page's receiver is expected to show
        // step_count exactly as sent.
        main.sendBroadcast(steps);
        shadowOf(Looper.getMainLooper()).idle();
        TextView value = main.findViewById(R.id.sport_value);
        assertNotNull(value);
        assertEquals("4321", value.getText().toString());
    }

    /**
     * Two server calls in order: the upload asks for a code for the phone under +1, smsCode reads
     * the code the server stored for that pair, and that code completes the login. AppCalls.await
     * blocks until each callback answers, and a failed step fails the test at its assertion.
     */
    static void logInByPhone(String phone) {
        ApiResult sent = AppCalls.await(cb -> ApiClient.getInstance().request(
                AppConfig.apiHost + "/sport/login/phone/upload",
                ParamMap.of("phone", phone, "country_code", "+1"), cb));
        assertTrue(sent.isSuccess());
        String code = AccountRoutes.smsCode("+1", phone);
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount()
                .loginInternationalPhone(phone, "+1", code, cb)).isSuccess());
    }

    /**
     * Polls for up to ten seconds of wall-clock time, draining the main looper and sleeping 10 ms
     * each round so background threads can post their results, and throws AssertionError on
     * expiry. A condition that is already true returns at once without idling.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
