/*
 * Drives a SmartBannerView under Robolectric with two ad networks in its priority list and counts
 * the failures its listener reports. It checks that a failed load replaces the child view with the
 * next network's view, and that a delayed retry starts the list over.
 */
package com.talsaro.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner falls back along its priority list when a network has no ad, then retries the first. */
@RunWith(RobolectricTestRunner.class)
public class SmartBannerViewTest {

    @Test
    public void noFillFallsBackToTheNextNetworkAndRetriesTheFirstAfterAMinute() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SmartBannerView banner = new SmartBannerView(screen);
        AtomicInteger failures = new AtomicInteger();
        banner.setListener(new BannerListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                failures.incrementAndGet();
            }
        });
        // Priorities 1 then 2: the first child is the Google view, built before any looper work
        // runs.
        banner.setAdTypePriorities(new JSONArray("[1, 2]"));
        assertTrue(banner.getChildAt(0) instanceof GoogleBannerView);

        // Running the queued main-looper tasks lets the Google load fail, and it is replaced by
        // the Facebook view while the banner keeps a single child.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof FacebookBannerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the second network also fails, the listener has seen two failures, one per network.
        assertEquals(2, failures.get());

        // a minute later the list starts again from Google, which has no ad either
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Two more failures after the 60 s wait mean both networks were tried again.
        assertEquals(4, failures.get());
        assertEquals(1, banner.getChildCount());
    }
}
