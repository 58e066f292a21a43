/*
 * Builds one notification on its own channel and re-posts it under a fixed id, so each progress
 * callback replaces the last one instead of stacking. The download task drives it through the two
 * a callbacks: progress updates the bar and text, and the end callback removes the notification
 * and, only on success, runs the stored runnable. Actions must be added before the next show to
 * appear.
 */
package com.talsaro.sporti.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talsaro.sporti.R;

/**
 * The ongoing notification of an APK download: shown with its actions, its progress moved by the
 * download task it listens to, taken down when the task ends. The runnable handed to setOnDownloaded
 * runs when the task ends with the file (DownloadIntentService hands its install task).
 */
public class NotificationHelper implements com.liulishuo.okdownload.a_2 {

    private static final String CHANNEL_ID = "okdownload";
    private static final int NOTIFICATION_ID = 30;

    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;
    private Runnable onDownloaded;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward, and the minimum importance keeps the download
        // notice quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "downloadNewVersion", NotificationManager.IMPORTANCE_MIN));
        }
        // The bar stays indeterminate until a total size arrives. Ongoing stops the user swiping
        // it away, and alert-once keeps re-posts silent.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setContentTitle("Update")
                .setContentText("Downloading new version apk")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);
    }

    public void setOnDownloaded(Runnable onDownloaded) {
        this.onDownloaded = onDownloaded;
    }

    public void addAction(NotificationCompat.Action action) {
        builder.addAction(action);
    }

    public void show() {
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void dismiss() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /** Download progress: bytes so far of total (total 0 or less when unknown). */
    @Override
    public void a(com.liulishuo.okdownload.c task, long soFar, long total) {
        if (total > 0) {
            // The percentage uses long arithmetic: 3,000,000 of 12,000,000 bytes gives 25. With an
            // unknown total the bar stays indeterminate, but the notice is still re-posted.
            builder.setProgress(100, (int) (soFar * 100 / total), false);
            builder.setContentText("Downloading..." + (soFar * 100 / total) + "%");
        }
        show();
    }

    /** The task ended: error is null when the file is complete. */
    @Override
    public void a(com.liulishuo.okdownload.c task, Exception error) {
        // Dismissed first on every outcome, so a failed download leaves no ongoing notice behind.
        dismiss();
        if (error == null && onDownloaded != null) {
            onDownloaded.run();
        }
    }
}
