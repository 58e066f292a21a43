/*
 * Stateless static helpers that read the context's resource DisplayMetrics afresh on each call.
 * Every dp conversion goes through dip2px, and every ad height through getBannerHeight, so a
 * change to either reaches all its aliases.
 */
package com.talsaro.sport.health.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Collection;

/**
 * Screen sizes and dp/sp/px conversions. dip2px, dp2px, dpToPx and dp are one conversion under the
 * names its callers use.
 */
public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** Rounded to the nearest pixel, e.g. 10 dp at density 2.625 gives 26. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, which includes the user's font-size setting, so 14 sp can come to
        // more pixels than 14 dp.
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // The inverse of sp2px, rounded to the nearest whole sp the same way.
        return (int) (px / getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    /**
     * Height of an adaptive ad banner: 32 dp on screens up to 400 dp high, 50 dp up to 720 dp,
     * else 90 dp.
     */
    public static int getBannerHeight(Context context) {
        // For example, 2400 px tall at density 3 is 800 dp, which is over 720, so 90 dp, or 270
        // px.
        float heightDp = getScreenHeight(context) / getDensity(context);
        if (heightDp <= 400) {
            return dip2px(context, 32);
        }
        return dip2px(context, heightDp <= 720 ? 50 : 90);
    }

    public static int getAdHeight(Context context) {
        return getBannerHeight(context);
    }

    public static int getAdBannerHeight(Context context) {
        return getBannerHeight(context);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection != null && !collection.isEmpty();
    }
}
