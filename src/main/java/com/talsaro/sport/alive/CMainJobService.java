/*
 * Runs a JobScheduler job for keeping the main service alive. Each run hands its parameters to an
 * AsyncTask, which re-schedules the job if needed and starts RejoiceService in the background,
 * then calls jobFinished on the main thread. The JobInfo.Builder is held in a static field, so
 * within one process the job is scheduled only once, until onDestroy clears the field on API 24+
 * and schedules again.
 */
package com.talsaro.sport.alive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class CMainJobService extends JobService {

    /**
     * Static and shared by all instances. Non-null means scheduleJob has already built and
     * scheduled job id 2 in this process, so further calls do nothing.
     */
    private  static JobInfo.Builder jobBuilder;
    @Override
    public boolean onStartJob(JobParameters params) {

        try {
            // Returning true tells JobScheduler the work continues off the main thread; the job
            // stays active until finishJob calls jobFinished.
            new MainJobTask(this).execute(params);
             return  true;
        }catch (Throwable e){

        }
        // Reached only when the task couldn't be started; false ends the job at once.
        return  false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // false: a job stopped by the system isn't asked to be rescheduled.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starting this as a plain service also schedules the job; START_STICKY asks the system to
        // recreate the service after it is killed.
        scheduleJob();
        return  JobService.START_STICKY;
    }

    /**
     * Static, so it holds no hidden reference to the service; owner is kept explicitly for
     * scheduleJob and jobFinished.
     */
    private  static class MainJobTask extends AsyncTask<JobParameters,Void,JobParameters>{

        final CMainJobService owner;
        public MainJobTask(CMainJobService service){

            this.owner = service;
        }
        @Override
        protected JobParameters doInBackground(JobParameters... jobParametersArray) {
          try {
              // Errors from scheduling or launching are swallowed, so the parameters are still
              // returned and the job is still finished.
              owner.scheduleJob();
              DebugLog.error("devuser","MainJob尝试拉起");
              ServiceLauncher.startRejoiceService(AppContext.getContext());
          }catch (Throwable e){

          }
            return jobParametersArray[0];
        }

        protected  void  finishJob(JobParameters jobParameters){

            super.onPostExecute(jobParameters);
            try{
                if(jobParameters!=null) {
                    // On API 24+ jobFinished is called with wantsReschedule true; on older
                    // versions it is called with false.
                    if(Build.VERSION.SDK_INT>=24){
                        owner.jobFinished(jobParameters,true);
                    }else {
                        owner.jobFinished(jobParameters, false);
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }


        @Override
        protected void onPostExecute(JobParameters jobParameters) {

            finishJob(jobParameters);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the static builder first is what makes scheduleJob build and schedule again
        // instead of returning early.
        if(Build.VERSION.SDK_INT>=24){
            jobBuilder = null;
            scheduleJob();
        }

    }

    private void scheduleJob() {
        try {

            if(jobBuilder==null) {
                JobScheduler jobScheduler = (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
                // Job id 2 for this service. MainAliveHelper schedules id 1 for the same service,
                // so two jobs can exist.
                jobBuilder = new JobInfo.Builder(2, new ComponentName(this.getPackageName(), CMainJobService.class.getName()));
                jobBuilder.setPersisted(true);
                if(Build.VERSION.SDK_INT>=24){
                    // Period 15*60*1000 = 900000 ms, linear backoff one minute (60000 ms). A
                    // periodic job takes no latency or deadline: build() would refuse it.
                    jobBuilder.setPeriodic(15*60*1000);
                    jobBuilder.setBackoffCriteria(60*1000, JobInfo.BACKOFF_POLICY_LINEAR);
                }else if(Build.VERSION.SDK_INT>=21){
                    // On API 21–23 the period is 60000 ms, one minute, with the same linear
                    // one-minute backoff.
                    jobBuilder.setPeriodic(60*1000);
                    jobBuilder.setBackoffCriteria(60*1000, JobInfo.BACKOFF_POLICY_LINEAR);
                }
                jobScheduler.schedule(jobBuilder.build());
            }
        }catch (Throwable e){

        }
    }


}
