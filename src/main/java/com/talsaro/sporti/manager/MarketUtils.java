/*
 * Opens an app's page in an app store, and maps a device brand to the package name of that brand's
 * store.
 */
package com.talsaro.sporti.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class MarketUtils {
    public static void openAppMarket(String pkgName, String market, Context context) throws Exception {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        Uri uri = Uri.parse("market://details?id=" + pkgName);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (!TextUtils.isEmpty(market)) {
            marketIntent.setPackage(market);
        }

        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(marketIntent);
    }

    //获取商店packageName
    public static String getMarketPackage(String brand){
        // The match is a case-sensitive substring check, so callers must pass a lowercase brand,
        // and a null brand throws. For example, "xiaomi" gives com.xiaomi.market, while an unknown
        // brand gives an empty string, which openAppMarket treats as no specific store.
        if(brand.contains("xiaomi")) {
            return "com.xiaomi.market";
        } else if(brand.contains("huawei")) {
            return "com.huawei.appmarket";
        } else if(brand.contains("oppo")) {
            return "com.oppo.market";
        } else if (brand.contains("google")) {
            return "com.android.vending";
        } else if(brand.contains("vivo")) {
            return "com.bbk.appstore";
        } else {
            return "";
        }
    }
}
