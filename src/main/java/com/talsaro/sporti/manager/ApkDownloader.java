/*
 * Runs one file download with a progress notification that carries a Cancel action. start must be
 * called first: it stores the context, builds and shows the notification, builds the task, then
 * registers a CancelReceiver bound to that task, so a CANCEL_DOWNLOAD_ACTION broadcast sent by
 * tapping Cancel reaches the receiver. The notification helper is attached to the task through the
 * process-wide DownloadListenerHub. stop unregisters the receiver and dismisses the notification,
 * and pause detaches the helper from the hub. stop relies on start having run, because context and
 * cancelReceiver are null until then.
 */
package com.talsaro.sporti.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.File;

public class ApkDownloader {
    /**
     * Set by start and read later by setupNotification and stop.
     */
    Context context;
    private com.liulishuo.okdownload.c downloadTask;

    private CancelReceiver cancelReceiver;
    private NotificationHelper notificationHelper;

    /**
     * The order of steps matters: setupNotification reads this.context, so the context must be
     * assigned first, and the receiver and hub calls need the downloadTask that buildTask assigns.
     * Each call replaces the stored task, helper and receiver fields.
     */
    public void start(Context context, String url, File file, Runnable onDownloaded) {
        this.context = context;
        setupNotification(onDownloaded);
        buildTask(url, file);
        IntentFilter intentFilter = new IntentFilter(CancelReceiver.CANCEL_DOWNLOAD_ACTION);
        cancelReceiver = new CancelReceiver(downloadTask);
        context.registerReceiver(cancelReceiver, intentFilter);
        DownloadListenerHub.getInstance().addListener(downloadTask, notificationHelper);
        DownloadListenerHub.getInstance().removeTaskById(downloadTask.c());
    }

    public void stop() {
        context.unregisterReceiver(cancelReceiver);
        notificationHelper.dismiss();
    }

    private void buildTask(String url, File file) {
        com.liulishuo.okdownload.c.a_2 b = new com.liulishuo.okdownload.c.a_2(url, file).a("notification-file.apk");
        b.b(false);
        b.a(80);
        b.a(false);
        // downloadTask is assigned only here, so every other method that reads it sees null until
        // start has run this.
        this.downloadTask = b.a();
    }

    public void pause()
    {
        // Both fields stay null until start runs, so this does nothing before then. It does not
        // touch the task itself or the notification.
        if (downloadTask!=null && notificationHelper!=null)
        DownloadListenerHub.getInstance().removeListener(downloadTask, notificationHelper);
    }

    private void setupNotification(Runnable onDownloaded) {
        notificationHelper = new NotificationHelper(context);
        notificationHelper.setOnDownloaded(onDownloaded);

        Intent intentCancel = new Intent(CancelReceiver.CANCEL_DOWNLOAD_ACTION);
        PendingIntent pendingIntent = null;
        // Android 12 (S) and later require every PendingIntent to declare its mutability, so
        // FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT is used on older versions. Request
        // code 0 plus the same action make every instance resolve to the same PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intentCancel, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Action cancelAction = new NotificationCompat.Action(0, "Cancel", pendingIntent);
        notificationHelper.addAction(cancelAction);

        notificationHelper.show();
    }

    /**
     * A singleton around one listener hub object, so listeners added by any ApkDownloader share
     * it. The holder class relies on class initialization to build INSTANCE once, on the first
     * getInstance call, without locking.
     */
    static class DownloadListenerHub  {
        private com.liulishuo.okdownload.i listenerHub = new com.liulishuo.okdownload.i();

        private DownloadListenerHub() {
        }

        private static class HubHolder {
            private static final DownloadListenerHub INSTANCE = new DownloadListenerHub();
        }

        static DownloadListenerHub getInstance() {
            return ApkDownloader.DownloadListenerHub.HubHolder.INSTANCE;
        }

        void removeTaskById(int id) {
            listenerHub.b(id);
        }

        void addListener(com.liulishuo.okdownload.c task, com.liulishuo.okdownload.a_2 listener) {
            listenerHub.a(task, listener);
        }

        void removeListener(com.liulishuo.okdownload.c task, com.liulishuo.okdownload.a_2 listener) {
            listenerHub.b(task, listener);
        }
    }


    /**
     * Keeps the task given at construction and calls x on it for every broadcast it receives,
     * whatever extras the intent carries.
     */
    static class CancelReceiver extends BroadcastReceiver {
        public static final String CANCEL_DOWNLOAD_ACTION = "cancelOkdownload";
        private com.liulishuo.okdownload.c downloadTask;

        CancelReceiver(com.liulishuo.okdownload.c downloadTask) {
            this.downloadTask = downloadTask;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            downloadTask.x();
        }
    }
}
