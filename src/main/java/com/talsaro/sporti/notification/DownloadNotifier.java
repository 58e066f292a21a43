/*
 * Shows the progress of an update download as one low-priority ongoing notification.
 * initNotification must run first. It fetches the NotificationManager, creates the channel on
 * Android O and later, and builds the shared builder that showStarted and updateProgress then
 * change and repost. Every post uses the same notification id, so each call replaces the previous
 * notification instead of adding one.
 */
package com.talsaro.sporti.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talsaro.sporti.R;

public class DownloadNotifier {
    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int notificationId = 29;

    public DownloadNotifier(Context context){
        this.context = context;
    }

    /**
     * 创建通知渠道并初始化builder
     */
    public void initNotification(){
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MIN;

            // This channel id must match the one passed to the builder below, or posts go to a
            // channel that was never created.
            String channelId = "okdownload";
            String channelName = "downloadNewVersion";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            // Re-creating an existing channel with the same id leaves it in place, so repeated
            // init calls do not add channels.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(context, "okdownload");
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setContentTitle("Update yodo");
        builder.setContentText("Downloading new version apk");
        builder.setSmallIcon(R.mipmap.ic_app_icon);
    }

    public void showStarted(){
        builder.setTicker("taskStart");
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setContentText("Download task begin");
        // Shows an indeterminate bar until the first progress value arrives.
        builder.setProgress(0, 0, true);
        notificationManager.notify(notificationId, builder.build());
    }

    public void updateProgress(int value){
        builder.setContentText("Downloading..." + value);
        // value is read as a percentage out of 100. For example, 40 shows "Downloading...40",
        // while 100 or more shows the completed message. The bar maximum stays 100.
        if (value >= 100){
            builder.setContentText("Download compelete.");
        }
        builder.setProgress(100, value, false);
        notificationManager.notify(notificationId, builder.build());
    }
}
