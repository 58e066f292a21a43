/*
 * Builds the ongoing step-count notification. On Android O and above, both builder factories first
 * register a low-importance channel with no sound, lights or vibration and bind the builder to it;
 * below O a plain builder is used. buildNotification creates one builder and a RemoteViews layout
 * per instance on first use and keeps them. Each call fills in the step count, a progress bar and
 * remaining-steps text, attaches a tap intent and marks the result ongoing. cancelNotification
 * removes only a notification posted under id Integer.MAX_VALUE.
 */
package com.talsaro.sport.health.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.talsaro.sport.R;
import com.talsaro.sport.health.util.RunModeChecker;

public class RunNotification extends ContextWrapper {

    private NotificationManager notificationManager;
    private Context context = null;
    private Notification.Builder builder;
    private RemoteViews remoteViews;

    public RunNotification(Context context) {
        super(context);
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Unlike createChannelBuilder, this public factory also sets a title, small icon and text.
     */
    public Notification.Builder createBuilder() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel again with the same id does not add a second channel, so
            // repeated calls are allowed.
            NotificationChannel channel = new NotificationChannel("com.talsaro.sporti.step", "yodo_walking", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("YoWalking Data");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, "com.talsaro.sporti.step");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(getString(R.string.string_771))
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setContentText(getString(R.string.string_20000017));
        return builder;
    }

    private Notification.Builder createChannelBuilder() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.talsaro.sporti.step", "yodo_walking", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("YoWalking Data");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, "com.talsaro.sporti.step");
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    /**
     * The manager is null only if the service lookup in the constructor returned null.
     */
    public void cancelNotification() {
        if (notificationManager != null)
            notificationManager.cancel(Integer.MAX_VALUE);
    }

    /**
     * Returns null when context is null or when any step below throws. targetProgress is a
     * percentage against a maximum of 100, and negative values are drawn as 0.
     */
    public Notification buildNotification(Intent intent, int sportCount, int goal, int targetProgress, String title, String subtitle) {
        Notification notification = null;
        try {
            if (context == null) {
                return null;
            }
            // In auto-step mode the layout is rebuilt on every call; otherwise the first one
            // created is reused.
            if (RunModeChecker.isAutoStep()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_auto_step);
            } else if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_auto_step);
            }
            if (builder == null) {
                builder = createChannelBuilder();
            }
            if (remoteViews == null || builder == null)
                return null;

            // 更新步数
            remoteViews.setProgressBar(R.id.pb_widget_step, 100, targetProgress < 0 ? 0 : targetProgress, false);
            remoteViews.setTextViewText(R.id.tv_step_count, String.valueOf(sportCount));

            remoteViews.setTextViewText(R.id.tv_step_title, context.getString(R.string.string_760));
            remoteViews.setTextViewText(R.id.steps, context.getString(R.string.string_266));

            // Goal 8000 and count 6500 leave 1500, shown through a format string; at or past the
            // goal a fixed message is shown instead.
            int residue = goal - sportCount;
            if (residue > 0) {
                remoteViews.setTextViewText(R.id.tv_wisdom, context.getString(R.string.string_389, String.valueOf(residue)));
            } else {
                remoteViews.setTextViewText(R.id.tv_wisdom, context.getString(R.string.string_93));
            }


            PendingIntent pendingIntent = null;
            // API 31 and up require an explicit mutability flag, so FLAG_IMMUTABLE is used there.
            // Older versions use FLAG_UPDATE_CURRENT, which updates the extras of a matching
            // pending intent.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setContent(remoteViews).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_LOW).setContentIntent(pendingIntent).setOngoing(true).setSmallIcon(R.mipmap.ic_app_icon);

            // build() exists from API 16; getNotification() covers older releases.
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            // Plain assignment replaces whatever flags build() set, leaving only
            // FLAG_ONGOING_EVENT.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            return notification;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return notification;
    }
}
