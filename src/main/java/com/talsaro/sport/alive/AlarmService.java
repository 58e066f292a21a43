/*
 * Runs an alarm-driven keep-alive service. On creation it schedules an AlarmManager wake-up that
 * targets this same service with the delay action, then starts MainAliveHelper and
 * SportAliveHelper, which schedule jobs and bind RejoiceService. When the alarm fires,
 * onStartCommand sees the delay action and asks ServiceLauncher to start RejoiceService. onBind
 * returns null, so clients can't bind to it.
 */
package com.talsaro.sport.alive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class AlarmService extends Service {


    /**
     * 10*60*1000 = 600000 ms, so the alarm fires ten minutes after it is set.
     */
    private static long intervalMillis = 10*60*1000;
    private MainAliveHelper mainAliveHelper = null;
    SportAliveHelper sportAliveHelper = null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The alarm is set before the helpers start, so a failure in either helper can't stop the
        // alarm from being scheduled.
        scheduleAlarm(getApplicationContext());
        mainAliveHelper = new MainAliveHelper(getApplicationContext());
        mainAliveHelper.start();

        // The sport helper is guarded separately and its errors are swallowed, so the main helper
        // already started above stays in place.
        try {
            sportAliveHelper = new SportAliveHelper(getApplicationContext());
            sportAliveHelper.start();
        }catch (Throwable e){
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {
            DebugLog.error("keep_alive","onStartCommand AlarmService ");
            // The action is matched without regard to case. Only the intent built in scheduleAlarm
            // launches RejoiceService; other starts, or a null intent, only log.
            if(intent!=null && "com.talsaro.sport.alarm.delay".equalsIgnoreCase(intent.getAction())){
                ServiceLauncher.startRejoiceService(this);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // START_NOT_STICKY: if the system kills this service it isn't recreated just to redeliver
        // a start; the alarm and the helpers' jobs do the relaunching.
        return START_NOT_STICKY;
    }
    /**
     * 启动AlarmManager
     */
    public  void scheduleAlarm(Context context) {
        long firstTime = System.currentTimeMillis();
        try {
            // 得到AlarmManager实例
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent i = new Intent(context, AlarmService.class);
            i.setAction("com.talsaro.sport.alarm.delay");
            PendingIntent pi;
            // From Android S on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // used. Earlier versions use FLAG_UPDATE_CURRENT. Request code 0 with the same intent
            // yields the same PendingIntent each time, so a new alarm replaces the previous one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            }else {
                pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // On API 23+ this is a one-shot alarm that may fire during Doze, at firstTime + 600000
            // ms. Older versions get a repeating alarm starting now and then every 600000 ms.
            if(Build.VERSION.SDK_INT>=23){
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,firstTime+intervalMillis,pi);
            }else {
                am.setRepeating(AlarmManager.RTC_WAKEUP,firstTime,intervalMillis,pi);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


}
