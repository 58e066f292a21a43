/*
 * Helpers for a keep-alive service. createNotification builds the low-priority notification a
 * foreground service shows. createCloseFilter and CloseServiceReceiver let a broadcast carrying
 * CLOSE_ACTION call onDestroy on the service that registered the receiver.
 */
package com.talsaro.sport.sport.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class LocationAliveUtils {
    private static String CLOSE_ACTION = "com.talsaro.sport.service.CloseService";

    public static Notification createNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);

        // From Android 8.0 a notification must name a channel, so a low-importance channel is
        // created first. Creating it again with the same id on later calls does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;

            mChannel = new NotificationChannel("location", "yodo_alive", NotificationManager.IMPORTANCE_LOW);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            builder.setChannelId("location");
        }

        builder.setContentText("service");
        builder.setPriority(Notification.PRIORITY_LOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.getNotification();
        }
        return builder.build();
    }


    /**
     * Calls onDestroy on the given service directly, running that method's cleanup. A receiver
     * built with null ignores every broadcast.
     */
    public static class CloseServiceReceiver extends BroadcastReceiver {

        Service service = null;

        public CloseServiceReceiver(Service s){
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (service == null) {
                return;
            }
            service.onDestroy();
        }
    }

    /**
     * Each call returns a new filter that matches only CLOSE_ACTION.
     */
    public static IntentFilter createCloseFilter() {
        return new IntentFilter(CLOSE_ACTION);
    }


}
