/*
 * Keeps RejoiceService running from the main side. start() first schedules job id 1 for
 * CMainJobService, then binds RejoiceService with BIND_AUTO_CREATE. Once connected, it registers a
 * death recipient on the service's binder that relaunches RejoiceService through ServiceLauncher
 * when that binder dies. All failures are swallowed.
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
import com.talsaro.sport.health.controller.ServiceLauncher;
import com.talsaro.sport.sport.service.RejoiceService;

public class MainAliveHelper {

    /**
     * Held for the helper's lifetime and used for binding, building the job's ComponentName and
     * getting JobScheduler.
     */
    Context context;

    public MainAliveHelper(Context ct){
        context = ct;
    }

    public void start() {
        scheduleMainJob();
        bindRejoiceService();
    }

    /**
     * One recipient per helper, linked to each binder this connection receives.
     */
    MainDeathListener deathListener = new MainDeathListener();
    private  class  MainDeathListener implements  IBinder.DeathRecipient{
        @Override
        public void binderDied() {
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
                // linkToDeath throws if the binder is already dead; that is caught, and no
                // recipient is registered then.
                service.linkToDeath(deathListener, 0);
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
            // BIND_AUTO_CREATE creates RejoiceService if it isn't running and keeps it alive while
            // this binding lasts.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {

        }
    }

    /**
     * A per-instance field: non-null after the first scheduling, so repeated start() calls on this
     * helper schedule only once.
     */
    JobInfo.Builder jobBuilder = null;
    private void scheduleMainJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (jobBuilder == null) {
                    // Job id 1 targets CMainJobService, which also schedules its own job id 2.
                    jobBuilder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), CMainJobService.class.getName()));
                    jobBuilder.setPersisted(true);

                    if (Build.VERSION.SDK_INT >= 24) {
                        // Same timings as CMainJobService: 15-minute period, one-minute backoff
                        // (no latency or deadline, which a periodic job can't take).
                        jobBuilder.setPeriodic(15 * 60 * 1000);
                        jobBuilder.setBackoffCriteria(60 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        // Only API 21–23 reach this branch, because of the LOLLIPOP check above;
                        // the period is 60000 ms, one minute.
                        jobBuilder.setPeriodic(60 * 1000);
                        jobBuilder.setBackoffCriteria(60 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                    }

                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(jobBuilder.build());
                }

            } catch (Throwable e) {

            }
        }
    }


}
