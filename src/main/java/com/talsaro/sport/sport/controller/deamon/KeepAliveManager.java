/*
 * Keeps the sport process awake in the background by pairing a one-minute wake-up alarm with the
 * system's per-minute time tick broadcast. start() registers TickReceiver for both broadcasts and
 * schedules the first alarm. Each alarm delivery takes a wake lock, which the handler releases 200
 * ms later, and schedules the next alarm. Every delivery, alarm or tick, restarts RejoiceService
 * and posts a pause location event on EventBus. stop() undoes all of this: the receiver, the
 * alarm, the wake lock and any pending handler messages.
 */
package com.talsaro.sport.sport.controller.deamon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.talsaro.sport.sport.service.RejoiceService;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.sport.event.SportEventLocation;

import org.greenrobot.eventbus.EventBus;

public class KeepAliveManager {
    private Context context;
    private String wakeLockTag;
    private int wakeLockFlags;
    private PendingIntent alarmIntent;
    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates this
     * manager. Any message it receives ends the short wake lock taken in TickReceiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            releaseWakeLock();
        }
    };
    /**
     * Only acquireWakeLock sets these and only releaseWakeLock clears them, so a non-null wakeLock
     * means a lock is currently held.
     */
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    private KeepAliveManager.TickReceiver tickReceiver = null;

    public KeepAliveManager(Context context, String wakeLockTag,
                            int wakeLockFlags) {
        this.context = context;
        this.wakeLockTag = wakeLockTag;
        this.wakeLockFlags = wakeLockFlags;
    }

    /**
     * 接受系统时间广播，启动和唤醒
     */
    public void start() {
        DebugLog.error("devuser","保活工具开启");

        // Unregisters any receiver left from an earlier start(), so repeated calls never leave two
        // receivers reacting to the same broadcasts.
        try {
            if (tickReceiver != null) {
                context.unregisterReceiver(tickReceiver);
                tickReceiver = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ALARM_WAKE_LOCK_MAIN_SERVICE");
            // The system sends ACTION_TIME_TICK once a minute, and only to receivers registered at
            // runtime, so registerReceiver is used here.
            filter.addAction(Intent.ACTION_TIME_TICK);

            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            tickReceiver = new TickReceiver();
            // From API 33 an export flag must be passed. NOT_EXPORTED keeps other apps from
            // sending the custom alarm action, while system broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(tickReceiver, filter);
            }
            scheduleAlarm();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The same action and request code 0 are used every time, so getBroadcast returns a matching
     * PendingIntent and stop() can cancel whichever alarm is pending.
     */
    private void scheduleAlarm() {
        if (Build.VERSION.SDK_INT >= 31) {
            alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent("ALARM_WAKE_LOCK_MAIN_SERVICE"), PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent("ALARM_WAKE_LOCK_MAIN_SERVICE"), 0);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // From API 23 the alarm may fire while the device is in Doze. Exact alarms fire once,
            // so TickReceiver schedules the next one after each delivery. Below API 19 a single
            // repeating alarm, starting now, covers every minute.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 1000 * 60, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 1000 * 60,
                        alarmIntent);
            } else {
                alarmManager.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        1000 * 60,
                        alarmIntent);
            }
        }
    }

    /**
     * 关闭唤醒
     */
    public void stop() {
        DebugLog.error("devuser","保活工具关闭");
        try {
            if (tickReceiver != null) {
                context.unregisterReceiver(tickReceiver);
                tickReceiver = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The alarm is cancelled before the wake lock is released and messages are cleared, so no
        // new wake-up begins after teardown.
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        releaseWakeLock();
        removeHandlerCallbacks();
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (powerManager != null) {
            powerManager = null;
        }
    }


    /**
     * 系统时间和广播接收
     */
    private class TickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the alarm action takes the wake lock; time ticks skip straight to restarting
            // the service. Releasing first avoids holding two locks if a new alarm arrives before
            // the 200 ms release.
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) == false) {
                releaseWakeLock();
                acquireWakeLock();
                handler.sendEmptyMessageDelayed(0, 200);
                // Schedules the next one-minute alarm. Below API 19 the repeating alarm already
                // does this.
                if (Build.VERSION.SDK_INT >= 19) {
                    scheduleAlarm();
                }
            }
            // Errors from starting the service or posting the event are swallowed, so a broadcast
            // never crashes the process.
            try {
                RejoiceService.start(context);
                DebugLog.error("devuser","保活工具重新唤醒");
                EventBus.getDefault().post(
                        new SportEventLocation(SportEventLocation.EventType.kActivityPause,null));
            } catch (Throwable e) {

            }
        }

    }

    private void acquireWakeLock() {
        powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(wakeLockFlags, wakeLockTag);
        wakeLock.acquire();
    }

}
