/*
 * Builds an ongoing, silent notification. buildNotification calls createBuilder with two string
 * resources as the title and text. On Android 8.0 and later, createBuilder registers a
 * low-importance channel with no lights, vibration or sound and binds the builder to it.
 * buildNotification then builds the notification with the API that fits the SDK level and
 * overwrites its flags and effects. The NotificationManager is fetched once and cached.
 */
package com.talsaro.sport.health.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.talsaro.sport.R;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private Context context;

    public NotificationHelper(Context base) {
        super(base);
        context = base;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        return notificationManager;
    }

    public Notification buildNotification() {
        builder = createBuilder(context.getString(R.string.string_20000056), context.getString(R.string.string_20000055));
        Notification notification = null;
        if(builder != null) {
            // Builder.build() exists from API 16; older levels use the deprecated
            // getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            if (notification != null) {
                notification.ledARGB = Color.GREEN;
                // Assigning instead of OR-ing replaces every flag, including the auto-cancel flag
                // the builder set, so a tap does not remove the notification.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.sound = null;
                notification.vibrate = null;
            }
        }
        return notification;
    }

    private Notification.Builder createBuilder(String title,String content){
        Notification.Builder builder;
        // Channels exist from Android 8.0. Creating a channel with an id that already exists
        // changes only its name and description, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.talsaro.sporti.run",
                    "yodo_running", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("YoRun Data");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(channel);
            builder = new Notification.Builder(getApplicationContext(), "com.talsaro.sporti.run");
        } else {
            builder = new Notification.Builder(getApplicationContext());

        }
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        return builder;
    }
}
