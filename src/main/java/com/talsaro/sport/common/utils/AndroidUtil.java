/*
 * Static helpers that query the Android system about the running app and start outside activities.
 * The task and process checks read ActivityManager lists and compare package names, process names
 * or the current pid. installApk and openAppStore build VIEW intents and start them with
 * FLAG_ACTIVITY_NEW_TASK. hasGyroscopeSensor reads the sensor service through the app-wide
 * AppContext instead of a passed context. No state is kept between calls.
 */
package com.talsaro.sport.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.log.DebugLog;

import java.io.File;
import java.util.List;

public class AndroidUtil {

    /**
     * 判断指定的Activity子类是否在最前面
     *
     * @param context
     * @return
     */
    public static boolean isAppOnTop(Context context) {
        boolean ret = false;
        try {
            // The literal "activity" is the value of Context.ACTIVITY_SERVICE. getRunningTasks(1)
            // asks only for the top task, so the result is true only when that task's base
            // activity belongs to this package, compared ignoring case. An empty list, a null
            // service or any other failure lands in the catch and leaves ret false.
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            ret = context.getPackageName().equalsIgnoreCase(list.get(0).baseActivity.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isDebuggable(Context mContext) {
        // FLAG_DEBUGGABLE is a single bit in ApplicationInfo.flags, so any nonzero masked value
        // means the app is marked debuggable.
        int flag = mContext.getApplicationInfo().flags;
        return (flag & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo(Context context) {
        // Returns the entry whose pid equals this process's pid. A missing service, a null process
        // list or no match all give null.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
        if (null == runningAppProcessInfos) {
            return null;
        }

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
            if (info.pid == pid) {
                return info;
            }
        }
        return null;
    }
    public static boolean isRunProcessRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
        if (null == runningAppProcessInfos) {
            return false;
        }

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfos) {
            // Returns true as soon as any process visible to this app has this exact name,
            // ignoring case. A missing service or a null list gives false.
            if (appProcessInfo.processName.equalsIgnoreCase("com.talsaro.sport:run")) {
                return true;
            }

        }
        return false;
    }

    /**
     * 安装apk
     *
     * @param context
     * @param apkFile
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI without needing its own storage
        // access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.talsaro.sporti.fileProvider", apkFile);
            } else {
                uri = Uri.fromFile(apkFile);
            }
        } catch (Exception e) {
            DebugLog.error("AndroidUtil", "" + e.getLocalizedMessage());
        }

        // If no URI could be built, nothing is started and the caller gets no signal of the
        // failure.
        if (uri != null) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public static void openAppStore(Context context, String packageName) {
        try {
            // The market: scheme is tried first. If no activity handles it, startActivity throws
            // and the catch retries with the store's web page for the same package id. A second
            // failure is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static boolean hasGyroscopeSensor(){
        SensorManager sensorManager = (SensorManager)AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        // True only when the platform reports a default gyroscope sensor; a device without one
        // yields a null sensor and so false.
        return null != sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

}
