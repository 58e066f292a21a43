/*
 * Runs a scheduled job that downloads the update package through AppUpdateManager and reports job
 * start and stop to a Messenger. onStartCommand must have run first, because it is the only place
 * that reads the Messenger and the download URL from the Intent. Without it, the job downloads
 * with a null URL and sends no messages.
 */
package com.talsaro.sporti.manager;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class WifiIdleDownJobService extends JobService {

    private final String messengerKey = "MESSENGER_INTENT_KEY";

    public Messenger messenger;
    private String downloadUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("WifiIdleDownJobService" , "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("WifiIdleDownJobService" , "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        messenger = intent.getParcelableExtra(messengerKey);
        downloadUrl = intent.getStringExtra("download_url");
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start requests are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Start and stop both send code 5 with the job id as obj, so the receiver cannot tell them
        // apart by what.
        sendMessage(5 , params.getJobId());

        Log.e("WifiIdleDownJobService" , "onStartJob current thread : " + Thread.currentThread().getName() + "  jobId : " + params.getJobId());
        // jobFinished is called only on success, which downloadApk signals when progress reaches
        // 100. onFailure does nothing.
        AppUpdateManager.getInstance().downloadApk(this, downloadUrl, new AppUpdateManager.DownloadCallback() {

            @Override
            public void onSuccess() {
                jobFinished(params , false);

            }

            @Override
            public void onFailure() {

            }
        });

        // Returning false tells JobScheduler that no work remains once this method returns, even
        // though the download started above keeps running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        sendMessage(5 , params.getJobId());
        Log.e("WifiIdleDownJobService" , "onStopJob current thread : " + Thread.currentThread().getName() + "  jobId : " + params.getJobId());
        // Returning false asks JobScheduler not to reschedule the job after it is stopped.
        return false;
    }

    /**
     * Does nothing when there is no Messenger. A RemoteException, such as when the receiving
     * process has died, is printed and dropped.
     */
    public void sendMessage(int messg, Object obj) {
        // Messenger 为空时不发送
        if (messenger == null){
            return;
        }
        //创建一个消息并对消息进行初始化
        android.os.Message msg = android.os.Message.obtain();
        msg.what = messg;
        msg.obj = obj;

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
