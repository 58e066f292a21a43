// Stand-in for IronSource's entry point under its obfuscated name (com.ironsource.mediationsdk.y).
// There is no ad network here: after init no rewarded video or offerwall is available, an
// interstitial load fails and an offerwall fails to show, each told to its listener on the main
// thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.f.k;
import com.ironsource.mediationsdk.f.p;
import com.ironsource.mediationsdk.f.t;

import java.util.Map;

public class y {
    private static final int NO_FILL = 509;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static k rewardedVideoListener;
    private static p offerwallListener;
    private static t interstitialListener;
    private static String userId;

    /** init */
    public static void a(Activity activity, boolean shouldTrackNetworkState) {
        // The activity and flag are ignored here, whereas IronSource's init uses the activity to
        // start its SDK.
        MAIN.post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.b(false);
            }
            if (offerwallListener != null) {
                offerwallListener.a(false);
            }
        });
    }

    /** onResume */
    public static void a(Activity activity) {
    }

    /** onPause */
    public static void b(Activity activity) {
    }

    /** setSegment / meta data */
    public static void a(Map<String, String> segment) {
    }

    /** loadInterstitial */
    public static void a() {
        MAIN.post(() -> {
            if (interstitialListener != null) {
                interstitialListener.c(new b_2(NO_FILL, "No ads to show"));
            }
        });
    }

    /** isInterstitialReady */
    public static boolean b() {
        return false;
    }

    /** getAdvertiserId: none here */
    public static String a(Context context) {
        // Always null here, whereas IronSource returns the device's advertising ID when it can
        // read one.
        return null;
    }

    /** setInterstitialListener */
    public static void a(t listener) {
        interstitialListener = listener;
    }

    /** setOfferwallListener */
    public static void a(p listener) {
        offerwallListener = listener;
    }

    /** setRewardedVideoListener */
    public static void a(k listener) {
        rewardedVideoListener = listener;
    }

    /** setUserId */
    public static void a(String id) {
        userId = id;
    }

    /** shouldTrackNetworkState */
    public static void a(boolean track) {
    }

    /** showOfferwall */
    public static void a(Activity activity, String placementName) {
        MAIN.post(() -> {
            if (offerwallListener != null) {
                offerwallListener.a(new b_2(NO_FILL, "Offerwall is not available"));
            }
        });
    }
}
