/*
 * Decides whether the app counts as foreground by scanning the running-process list for a process
 * with foreground importance whose name contains this package name.
 */
package com.talsaro.sport.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundUtil {

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // indexOf makes this a substring test, so secondary processes named like
            // "package:suffix" also match. A null process list returns false before the loop.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.indexOf(packageName) >= 0) {
                return true;
            }
        }

        return false;
    }

}
