/*
 * Supports app updates in three separate ways. It can send the installed version code and current
 * user id to the server's update check, ask the PackageManager whether any activity can open a
 * market details link, or open this app's store page. The methods are static, share no state and
 * need no call order.
 */
package com.talsaro.sporti.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.List;

public class AppUpdateHelper {
    /**
     * The callback goes to ApiClient unchanged, so the caller parses the reply; "source" is always
     * the fixed value "android_app".
     */
    public static void checkUpdate(int vcode, final NetCallbacks.NetCallback callback) {
        String url = AppConfig.apiHost + "/app_config/check_update";
        ParamMap map = ParamMap.create();
        map.putInt("vcode", vcode);
        map.put("source", "android_app");
        map.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().request(url, map, callback);
    }

    public static boolean isMarketInstalled(Context context) {
        boolean isInatalled = false;
        Intent marketIntent = new Intent();
        marketIntent.setData(Uri.parse("market://details?id=android.browser"));
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept a plain implicit intent, so true
        // means at least one such handler exists for the market URI.
        List<ResolveInfo> infoLists = pm.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infoLists.size() != 0) {
            isInatalled = true;
        }
        return isInatalled;
    }

    public static void openMarketPage(Context context) {
        String packageName = MarketUtils.getMarketPackage(ApiClient.channel);
        try {
            MarketUtils.openAppMarket(context.getPackageName(), packageName, context);
        } catch (Exception e) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
