/*
 * Builds and shows one reward notification under the fixed id 16. The constructor sets up a
 * NotificationCompat builder, a RemoteViews for the custom layout and the NotificationManager, and
 * later calls reuse them. buildNotification fills the view and builder and returns a Notification,
 * or null on any error. showNotification posts it, and cancel removes it by the same id.
 */
package com.talsaro.sporti.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sporti.R;

public class RewardNotifier {
    public NotificationManager notificationManager;
    /**
     * One fixed id means each showNotification replaces the previous one and cancel removes
     * whichever is showing.
     */
    public int notificationId = 16;
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;
    private Context context = null;

    public RewardNotifier(Context appContext) {
        // On a new object every field here is still null, so all three are created whenever
        // appContext is non-null; with a null context they stay null and buildNotification returns
        // null.
        if(context == null){
            context = appContext;
        }

        if(context != null){
            if(builder == null){
                builder =  new NotificationCompat.Builder(context);
            }
            if(remoteViews == null){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_to_get_reward);
            }

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        }
    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public Notification buildNotification(Intent intent,int requestId,int consecutiveDays,int guaranteeDays,int maxSteps,int levelPass) {

        Notification notification = null;
        try {


            if(context != null){
                // Only the title is set; the same RemoteViews is reused by every build.
                remoteViews.setTextViewText(R.id.tv_step_title, context.getString(R.string.string_20000010));
            }


            if(context != null && builder != null){

                // From Android 8.0 a notification needs a channel; creating one with an existing
                // ID is accepted by the platform, so repeating this on each build is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID = "com.talsaro.sporti.reward";
                    CharSequence channelName = "yodo_reward";
                    NotificationChannel channel = new NotificationChannel(channelID,
                            channelName, NotificationManager.IMPORTANCE_MIN);
                    NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                    builder.setChannelId(channelID);
                }


                PendingIntent contentIntent = null;
                // Android 12 and up require a mutability flag, so FLAG_IMMUTABLE is used there.
                // Request code 0 means equal intents share one PendingIntent, which
                // FLAG_UPDATE_CURRENT refreshes with the new extras.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                }else{
                    contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }


                builder.setCustomContentView(remoteViews).
                        setWhen(System.currentTimeMillis()).
                        setPriority(NotificationCompat.PRIORITY_LOW).
                        setContentIntent(contentIntent).
                        setOngoing(false);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.mipmap.ic_app_icon);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_app_icon);

                }

                notification = builder.build();
                // Assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
                notification.flags = (Notification.FLAG_ONGOING_EVENT);

            }

        } catch (Throwable ex) {
            // Any Throwable is logged and swallowed, so the method returns null and callers must
            // expect it.
            ex.printStackTrace();
            DebugLog.error("hqs", "NotificationGetReward -> " + ex.getLocalizedMessage());
        }

        return notification;
    }



    public void showNotification(Notification notification){
        try {
            DebugLog.error("hqs", "NotificationGetReward  showNotify -> ");
            // A null notification or manager is skipped, so a failed build shows nothing instead
            // of throwing.
            if (notificationManager != null && notification != null) {
                DebugLog.error("hqs", "NotificationGetReward  showNotify -> " + notificationId);
                notificationManager.notify(notificationId, notification);
            }
        } catch (Throwable ex) {
            DebugLog.error("hqs", "NotificationGetReward  showNotify -> " + ex.getLocalizedMessage());
        }
    }
}
