package com.talsaro.sport.sport.run.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.sport.service.RejoiceService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InnerRunActivityTest {

    private Application app;
    private RejoiceService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccountHelper.getAccount().setUid(7);
        Account.setLoginStatus(true);
        service = Robolectric.buildService(RejoiceService.class).create().get();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anIndoorRunShorterThan20mIsDiscardedWithItsToast() {
        InnerRunActivity activity = startIndoorRun();
        assertTrue("no run started", RunDbHelper.getLastRun() != null);

        activity.findViewById(R.id.stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.string_254), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
