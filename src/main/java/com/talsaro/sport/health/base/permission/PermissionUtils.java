/*
 * Static helpers over the platform's permission and alarm calls. Checks go through ContextCompat,
 * against AppContext's context or the given activity. Requests ask only for what is still missing,
 * and their outcome arrives later in the activity's results array, which isAllGranted reads. The
 * alarm helpers all build the same PendingIntent (AlarmReceiver with request code 1), so starting
 * again replaces the pending alarm and stopping cancels it.
 */
package com.talsaro.sport.health.base.permission;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talsaro.sport.alive.AlarmReceiver;
import com.talsaro.sport.common.uibase.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests (the answer comes to the activity's
 * onRequestPermissionsResult with the given code), the settings pages, and the alarm that wakes the
 * run service while a run goes on.
 */
public class PermissionUtils {

    /** The keep-alive alarm fires this long after its last refresh. */
    private static final long KEEP_ALIVE_DELAY = 2 * 60 * 1000;

    /**
     * Checks against the application context, so no activity is needed; only PERMISSION_GRANTED
     * counts.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when all are granted already; else asks for the missing ones and returns false.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Only missing permissions are requested. Asking for camera and location with camera
        // already granted requests location alone, so the later results array holds one entry.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous: false here means the answer is still to come, not that the
        // user denied it.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        return requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * This and the four wrappers below forward unchanged to requestPermission or
     * requestPermissions, so they share the same check, request and return value.
     */
    public static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
        return requestPermission(activity, permission, requestCode);
    }

    public static boolean checkAndRequest(Activity activity, String permission, int requestCode) {
        return requestPermission(activity, permission, requestCode);
    }

    public static boolean checkAndRequest(Activity activity, String[] permissions, int requestCode) {
        return requestPermissions(activity, permissions, requestCode);
    }

    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        return requestPermission(activity, permission, requestCode);
    }

    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        return requestPermission(activity, permission, requestCode);
    }

    /**
     * The results of onRequestPermissionsResult: true only if there is at least one and all are
     * granted (an empty array means the request was cancelled).
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same result as isAllGranted.
     */
    public static boolean isGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    /** The app's page in the system settings, where permissions are switched. */
    public static void openPermissionSettings(Context context) {
        // A package URI of the app's own name opens its details page. NEW_TASK lets a non-activity
        // context start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNotificationSettings(Context context) {
        // EXTRA_APP_PACKAGE selects this app's notification page rather than a general one.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Arms an alarm to AlarmReceiver, which restarts the run service. The running service
     * refreshes it, so it only fires once the service stopped ticking.
     */
    public static void startKeepAliveAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // setAndAllowWhileIdle can fire during Doze, and RTC_WAKEUP counts wall-clock time and
            // wakes the device. Each call uses the same PendingIntent, so it replaces the pending
            // alarm: armed at t and again at t + 60000, it fires at t + 180000.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + KEEP_ALIVE_DELAY, keepAliveIntent(context));
        }
    }

    /**
     * Each call moves the firing time to 120000 ms after now.
     */
    public static void refreshKeepAliveAlarm(Context context) {
        startKeepAliveAlarm(context);
    }

    public static void stopKeepAliveAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The PendingIntent built here matches the one startKeepAliveAlarm set, so that alarm
            // is the one cancelled.
            alarmManager.cancel(keepAliveIntent(context));
        }
    }

    private static PendingIntent keepAliveIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_IMMUTABLE is only defined from API 23, hence the version check. UPDATE_CURRENT
        // keeps a single PendingIntent for this code and intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 1 and the explicit AlarmReceiver intent together identify this
        // PendingIntent for both setting and cancelling.
        return PendingIntent.getBroadcast(context, 1, intent, flags);
    }
}
