// Stand-in for LiteSuits' package helper under its obfuscated name (com.litesuits.common.b.c):
// whether an app is installed.
package com.litesuits.common.b;

import android.content.Context;
import android.content.pm.PackageManager;

public class c {
    /** is the app with this package name installed */
    public static boolean a(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
