/*
 * Downloads voice files in the background, one task per start command, and reports results by
 * broadcast. onStartCommand reads the id, URL, file name and type from the intent and queues a
 * DownloadThread on a shared thread pool. When the downloader reports the target file as stale,
 * the task downloads it with progress and completion listeners. Otherwise it treats the file as
 * done and passes that case through DownloadHandler, which sends the same finished broadcast. Type
 * 1 gets progress broadcasts and ACTION_FINISHED; any other type gets only
 * ACTION_TESTING_FINISHED.
 */
package com.talsaro.sport.sport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.download.FileDownloader;
import com.talsaro.sport.health.appconfig.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *音频文件下载管理
 */

public class VoiceDownloadService extends Service{
    /**
     * Static cached pool shared by every service instance. Each queued task takes an idle thread
     * or a new one, so several downloads can run at once.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Built when the service is constructed on the main thread, so its messages are handled on the
     * main looper.
     */
    DownloadHandler handler = new DownloadHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service after killing it; no
        // download is queued then.
        if (intent == null) {
            return START_STICKY;
        }
        // A missing id or type defaults to 0, so an intent without a type is handled as type 0.
        int downloadId = intent.getIntExtra("download_id", 0);
        String url = intent.getStringExtra("download_url");
        String fileName = intent.getStringExtra("file_name");
        int type = intent.getIntExtra("type", 0);
        DownloadThread downloadThread = new DownloadThread(downloadId, type, url, fileName);
        // The pool only runs DownloadThread as a Runnable; it is never started as a thread of its
        // own.
        executor.execute(downloadThread);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DownloadThread extends Thread{
        private int downloadId;
        private String url;
        private String fileName;
        private int type;   //类型0测试，1下载

        DownloadThread(int downloadId, int type, String url, String fileName){
            this.downloadId = downloadId;
            this.type = type;
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // The voice directory string is joined directly to the file name, so it must end in a
            // separator for the file to land inside that directory.
            File file = new File(StoragePaths.getVoiceDir()+fileName);
            final FileDownloader downloader = new FileDownloader(url, file);
            if(downloader.isStale()){
                downloader.setProgressListener(new FileDownloader.ProgressListener(){
                    @Override
                    public void onProgress(FileDownloader download, int progress) {
                        // Only type 1 gets progress broadcasts, each carrying the download id and
                        // the progress value.
                        if(type == 1) {     //下载更新进度条
                            Intent intent = new Intent();
                            intent.setAction("ACTION_UPDATE");
                            intent.putExtra("downloading_id", downloadId);
                            intent.putExtra("progress", progress);
                            sendBroadcast(intent);
                        }
                    }
                });
                downloader.addListener(new FileDownloader.CompleteListener() {
                    @Override
                    public void onComplete(FileDownloader download, ApiResult result) {
                        // Success sends the finished broadcast with id, file name and type.
                        // Failure calls discard and sends no broadcast, so listeners hear only
                        // about successful downloads.
                        if(result.isSuccess()){
                            Intent intent = new Intent();
                            if (type == 1) {
                                intent.setAction("ACTION_FINISHED");
                            } else {
                                intent.setAction("ACTION_TESTING_FINISHED");
                            }
                            intent.putExtra("downloaded_id", downloadId);
                            intent.putExtra("file_name", fileName);
                            intent.putExtra("type", type);
                            sendBroadcast(intent);
                        }else{  //下载失败
                            downloader.discard();
                        }
                    }
                });
                downloader.start();
            }else { //文件已下载好
                // The already-downloaded case goes through the handler rather than broadcasting
                // from the pool thread. It is sent from the main thread, and only while the
                // service can still be reached through the weak reference.
                Message message = Message.obtain();
                // 887 is the only code handleMessage acts on; messages with other codes are
                // ignored.
                message.what = 887;
                message.obj = fileName;
                message.arg1 = downloadId;
                message.arg2 = type;
                handler.sendMessage(message);
            }
        }
    }

    private static class DownloadHandler extends Handler{
        /**
         * A weak reference, so queued messages do not keep a destroyed service alive; once it is
         * cleared, the message is dropped.
         */
        private WeakReference serviceRef;

        DownloadHandler(VoiceDownloadService service){
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceDownloadService service = (VoiceDownloadService) serviceRef.get();
            if(service != null){
                if(msg.what == 887) {   //发送广播通知音频下载完成
                    Intent intent = new Intent();
                    // arg2 carries the type: 1 gives ACTION_FINISHED and any other value gives
                    // ACTION_TESTING_FINISHED, the same choice the completion listener makes.
                    if(msg.arg2 == 1) {
                        intent.setAction("ACTION_FINISHED");
                    }else{
                        intent.setAction("ACTION_TESTING_FINISHED");
                    }
                    intent.putExtra("downloaded_id", msg.arg1);
                    intent.putExtra("type", msg.arg2);
                    intent.putExtra("file_name", (String) msg.obj);
                    service.sendBroadcast(intent);
                }
            }
        }
    }
}
