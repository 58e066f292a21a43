/*
 * Two static pass-throughs with no state: the check asks NotificationManagerCompat about the given
 * context's app, and opening the settings page is left wholly to PermissionUtils.
 */
package com.talsaro.sport.health.data;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.talsaro.sport.health.base.permission.PermissionUtils;

/**
 * Whether the app may post notifications, and the settings page where the user allows them.
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        PermissionUtils.openNotificationSettings(context);
    }
}
