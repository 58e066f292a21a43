/*
 * Checks the rewarded-video path of AppLovinAdManager. Each showRewardVideo asks the server first:
 * with ads_limit at 0 in the store settings it refuses, and when allowed the request is counted as
 * an ad_requests row. With no video loaded, isRewardVideoReady stays false afterwards. setUp logs
 * the device in so requests carry a user id.
 */
package com.talsaro.sporti.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.AppCalls;
import backend.Store;

/** Rewarded video: the server's check per placement, then the ad stand-in has no ad to show. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdManagerTest {

    @Before
    public void setUp() {
        // The device login gives AccountHelper.getUid the user whose ad_requests are counted.
        AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb));
        ToastUtils.cancelToast(); // its one toast may belong to an earlier test's application
    }

    @Test
    public void rewardVideoIsCheckedByTheServerAndWithNoAdNothingPlays() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinAdManager ads = AppLovinAdManager.getInstance();

        // none left for today: the server refuses and the app shows why
        Store.settings().put("ads_limit", 0L);
        ads.showRewardVideo(screen, "lucky_spin");
        AppCalls.idleUntil("the refusal's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no more ads today", ShadowToast.getTextOfLatestToast());

        // allowed: the request is counted, and the ad stand-in has no ad, so nothing plays
        Store.settings().put("ads_limit", 1L);
        ads.showRewardVideo(screen, "lucky_spin");
        // Waits both for the counted row and for the private netCall field to clear, so
        // isRewardVideoReady is not read while the reply is still being handled.
        AppCalls.idleUntil("the app's answer to its counted request",
                () -> !Store.select("ad_requests", "user_id", AccountHelper.getUid()).isEmpty()
                        && ReflectionHelpers.getField(ads, "netCall") == null);
        // Exactly one row: the refused request was not counted.
        assertEquals(1, Store.select("ad_requests", "user_id", AccountHelper.getUid()).size());
        assertFalse(ads.isRewardVideoReady());
    }
}
