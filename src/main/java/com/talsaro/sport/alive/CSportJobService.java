/*
 * Runs a charging-only JobScheduler job for keeping the sport side alive. Each run re-schedules
 * through a static builder, reports an event when AndroidUtil finds the run process not running,
 * and starts RejoiceService. An AsyncTask does this work off the main thread and finishes the job
 * with a reschedule request. As in the main job service, the static builder means the job is
 * scheduled only once per process.
 */
package com.talsaro.sport.alive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Build;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class CSportJobService extends JobService {

    private  static JobInfo.Builder jobBuilder;
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            // true keeps the job active until finishJob calls jobFinished from onPostExecute.
            new SportJobTask(this).execute(jobParameters);
            return  true;
        }catch (Throwable e){

        }
        return  false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }



    /**
     * Static nested task; the service is reached only through owner.
     */
    private  static class SportJobTask extends AsyncTask<JobParameters,Void,JobParameters>{

        final CSportJobService owner;
        public SportJobTask(CSportJobService service){

            this.owner = service;
        }
        @Override
        protected JobParameters doInBackground(JobParameters... jobParametersArray) {
            try {
                owner.scheduleJob();
                try {
                    // The report is guarded on its own, so a failed check or request still lets
                    // the launch below run. The timestamp is sent in seconds: millis / 1000.
                    if(!AndroidUtil.isRunProcessRunning(AppContext.getContext())) {

                        ReportRequests.reportDeprecated("fetch_main_service",
                                "source", 9,
                                "action", 1,
                                "ts", System.currentTimeMillis() / 1000);
                    }
                }catch (Throwable e){

                }
                ServiceLauncher.startRejoiceService(AppContext.getContext());
            }catch (Throwable e){

            }
            return jobParametersArray[0];
        }

        protected  void  finishJob(JobParameters jobParameters){

            super.onPostExecute(jobParameters);
            if(jobParameters!=null) {
                // jobFinished always asks for a reschedule here, on every API level.
                owner.jobFinished(jobParameters, true);
            }
        }


        @Override
        protected void onPostExecute(JobParameters jobParameters) {

            finishJob(jobParameters);
        }
    }

    private void scheduleJob() {
        try {
            // deadTime adds 24*60*60*1000 + 15*60*1000 = 86400000 + 900000 = 87300000 ms to
            // DateUtil.getDayStart of the current time.
            long deadTime =  DateUtil.getDayStart(System.currentTimeMillis())+24*60*60*1000+15*60*1000;

            if(jobBuilder==null) {
                JobScheduler jobScheduler = (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
                // Job id 4 for this service. SportAliveHelper schedules id 3 for the same service.
                jobBuilder = new JobInfo.Builder(4, new ComponentName(this.getPackageName(), CSportJobService.class.getName()));


                if(Build.VERSION.SDK_INT>=24){
                    // Waits at least 30000 ms. The override deadline is the time left until
                    // deadTime, so the job runs by then even if other constraints aren't met.
                    jobBuilder.setMinimumLatency(30*1000);
                    jobBuilder.setOverrideDeadline(deadTime - System.currentTimeMillis());

                }else {
                    // Before API 24 the job is periodic with a 30000 ms period instead of latency
                    // and deadline.
                    jobBuilder.setPeriodic(30 * 1000);
                }

                jobBuilder.setPersisted(true);
                // The job is held until the device is charging, unless the override deadline
                // passes first on API 24+.
                jobBuilder.setRequiresCharging(true);

                // Linear backoff starts at 60*60*1000 = 3600000 ms, one hour.
                jobBuilder.setBackoffCriteria(60*60*1000, JobInfo.BACKOFF_POLICY_LINEAR);



                jobScheduler.schedule(jobBuilder.build());
            }


        }catch (Throwable e){

        }
    }
}
