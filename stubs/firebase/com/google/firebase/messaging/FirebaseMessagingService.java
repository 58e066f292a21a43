// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
// (com.google.firebase.messaging): the service push messages come to. No push service runs here;
// a message arrives as the start intent (its extras the message's keys), delivered as while the
// app is in the background: a message with a notification part (gcm.notification.* keys) is
// shown as a notification whose tap opens its link (ACTION_VIEW), else the launcher, with the
// data keys as extras; a message with data alone goes to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A null intent, or one with no extras, gives onMessageReceived a message whose a() is null. Every
 * extra value is made into a string, so a null value becomes "null".
 */
public class FirebaseMessagingService extends Service {
    private static final String NOTIFICATION = "gcm.notification.";
    private static final String CHANNEL = "push";
    private static int shown;

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        Map<String, String> notification = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = String.valueOf(extras.get(key));
                if (key.startsWith(NOTIFICATION)) notification.put(key.substring(NOTIFICATION.length()), value);
                else data.put(key, value);
            }
        }
        if (notification.isEmpty()) onMessageReceived(new RemoteMessage(data));
        else show(notification, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void show(Map<String, String> notification, Map<String, String> data) {
        Intent open = notification.containsKey("link")
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(notification.get("link"))).setPackage(getPackageName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) open.putExtra(entry.getKey(), entry.getValue());
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        // Each notification gets a new id that is also its request code, which keeps the intents
        // of earlier notifications apart.
        int id = ++shown;
        manager.notify(id, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(notification.get("title"))
                .setContentText(notification.get("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, open,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
