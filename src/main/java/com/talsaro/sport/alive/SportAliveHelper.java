/*
 * Keeps RejoiceService running from the sport side. start() first schedules a charging-only job
 * with id 3 for CSportJobService, then binds RejoiceService with BIND_AUTO_CREATE. Once connected,
 * it links a death recipient to the service's binder that relaunches RejoiceService through
 * ServiceLauncher when the binder dies. All failures are swallowed.
 */
package com.talsaro.sport.alive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.controller.ServiceLauncher;
import com.talsaro.sport.sport.service.RejoiceService;

public class SportAliveHelper {

    /**
     * Held for the helper's lifetime and used for binding, the job's ComponentName and
     * JobScheduler lookup.
     */
    Context context;

    public SportAliveHelper(Context ct){
        context = ct;
    }

    public void start() {

        scheduleSportJob();
        bindRejoiceService();
    }

    /**
     * One recipient per helper, linked to each binder delivered to the connection below.
     */
    SportDeathListener deathListener = new SportDeathListener();

    private  class  SportDeathListener implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            // Runs when RejoiceService's binder dies; launch errors are swallowed.
            try {
                ServiceLauncher.startRejoiceService(AppContext.getContext());
            }catch (Throwable e){

            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                // linkToDeath throws if the binder is already dead; that is caught, and nothing is
                // registered then.
                service.linkToDeath(deathListener,0);
            }catch (Throwable e){

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindRejoiceService() {

        try {
            Intent intent = new Intent(context, RejoiceService.class);
            // BIND_AUTO_CREATE starts RejoiceService if needed and keeps it alive while this
            // binding is held.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {

        }
    }

    /**
     * Per instance: non-null after the first scheduling, so only the first start() on this helper
     * schedules the job.
     */
    JobInfo.Builder jobBuilder = null;
    private void scheduleSportJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (jobBuilder == null) {
                    jobBuilder = new JobInfo.Builder(3, new ComponentName(context.getPackageName(), CSportJobService.class.getName()));
                    jobBuilder.setPersisted(true);
                    // The job waits for charging, unless the override deadline passes first on API
                    // 24+.
                    jobBuilder.setRequiresCharging(true);
                    // DebugLog-free copy of CSportJobService's rule: getDayStart(now) + 86400000 +
                    // 900000 ms.
                    long deadTime =  DateUtil.getDayStart(System.currentTimeMillis())+24*60*60*1000+15*60*1000;
                    if (Build.VERSION.SDK_INT >= 24) {
                        jobBuilder.setMinimumLatency(30*1000);
                        // At least 30000 ms of delay, with the deadline set to the time left until
                        // deadTime.
                        jobBuilder.setOverrideDeadline(deadTime - System.currentTimeMillis());
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        // Only API 21–23 reach this branch, because of the LOLLIPOP check; the job
                        // runs periodically every 30000 ms.
                        jobBuilder.setPeriodic(30 * 1000);
                    }
                    // The linear backoff starts at one hour, 3600000 ms.
                    jobBuilder.setBackoffCriteria(60*60*1000, JobInfo.BACKOFF_POLICY_LINEAR);
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobBuilder.build());
                }

            } catch (Throwable e) {

            }
        }
    }


}
