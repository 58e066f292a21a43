/*
 * A short-lived service that, when started, tries to upload records in the background and then
 * stops itself at once. The upload runs only while the network is connected, when the hour counted
 * from DateUtil's day start is between 8 and 22, and at most once an hour. The last upload time is
 * kept in the "push_time" preferences.
 */
package com.talsaro.sport.sport.controller.deamon;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.NetStatusObserver;

public class ServiceWakeMainProcess extends Service {

    @Override
    public void onCreate() {
        // Initialises AppContext only when it has not been set yet, so a process started just for
        // this service gets a context too.
        if (AppContext.getContext() == null) {
            AppContext.init(getApplicationContext());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new PushRecordTask().execute();
        try {
            // The service stops right after queuing the task. START_NOT_STICKY means the system
            // will not recreate it if it is killed.
            stopSelf();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static class PushRecordTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            long nowTs = System.currentTimeMillis();
            if (NetStatusObserver.getCurrentState().isConnected) {
                final long dayStart = DateUtil.getDayStart(nowTs);
                long periodTime = nowTs - dayStart;
                final int ONE_HOUR = 1000 * 60 * 60;
                long hours = periodTime / ONE_HOUR;
                // Counts whole hours since the day start. For example 22:30 gives 81,000,000 /
                // 3,600,000 = 22 and passes, while 23:05 gives 23 and is skipped.
                if (8 <= hours && hours <= 22) {
                    SharedPreferences pushTime = DataSyncManager.getPrefs("push_time");
                    long lastPushTs = pushTime.getLong("last_push_time", 0);
                    // A missing timestamp reads as 0, so the first run always passes. The time is
                    // saved only if the push did not throw, so a failed push is tried again on the
                    // next start.
                    if (nowTs - lastPushTs >= ONE_HOUR) {
                        try {
                            DataSyncManager.getPushMgr().tryPushRecord(true);
                            pushTime.edit().putLong("last_push_time", nowTs).apply();
                        } catch (Throwable e) {
                            LogHelper.error("ServiceWakeMainProcess", "CMyThread PushRecord: " + e.getMessage());
                        }
                    }
                }
            }
            return null;
        }
    }

}
