/*
 * Keeps the latest new-version details and downloads update packages into a fixed folder on
 * external storage. The singleton is built on the first getInstance call. Its constructor restores
 * the version fields from the JSON stored under last_new_version_info in the default preferences,
 * or clears them when nothing parseable is stored. downloadApk drives a FileDownloader, mirrors
 * its progress in a DownloadNotifier and reports to the caller's DownloadCallback. When
 * forceUpdate was loaded as true, each completion is also passed to the ForceUpdateListener.
 */
package com.talsaro.sporti.manager;

import android.content.Context;
import android.os.Environment;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.download.FileDownloader;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sporti.notification.DownloadNotifier;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AppUpdateManager {
    /**
     * 强升回调
     */
    public interface ForceUpdateListener{
        void onForceUpdate(AppUpdateManager manager, ApiResult result);
    }

    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static AppUpdateManager instance;

    private ForceUpdateListener forceUpdateListener = null;

    /**
     * Loaded from the stored JSON, where only the integer 1 counts as true. It is read in
     * downloadApk's completion handler.
     */
    private boolean forceUpdate;
    private boolean notifyUpdate;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;

    /**
     * 是否已经下载成功了
     */
    public static boolean isApkDownloaded(String url){
        String fileName = FileUtil.getFileName(url);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "yodoapk" + File.separator ;
        File file = new File(filePath);
        // mkdir creates only the last path element, and its result is ignored.
        if (!file.exists()) {
            file.mkdir();
        }

        File downParcelFile = new File(filePath+fileName);
        return downParcelFile.exists();
    }

    // 下载
    public void downloadApk(Context c, String url, DownloadCallback downloadCallback) {
        String fileName = FileUtil.getFileName(url);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "yodoapk" + File.separator ;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }

        File downParcelFile = new File(filePath+fileName);
        FileDownloader downloader = new FileDownloader(url, downParcelFile);
        // Returns early, with no notification and no callback, when the downloader does not report
        // the target as stale.
        if (!downloader.isStale()) {
            return;
        }

        DownloadNotifier notifier = new DownloadNotifier(c);
        notifier.initNotification();
        notifier.showStarted();

        final FileDownloader finalDownloader = downloader;
        downloader.setProgressListener(new FileDownloader.ProgressListener() {
            @Override
            public void onProgress(FileDownloader downloader, int percent) {
                notifier.updateProgress(percent);
                // onSuccess is driven by progress reaching 100, not by the completion result. A
                // failed completion afterwards still calls onFailure.
                if (percent == 100) {
                    downloadCallback.onSuccess();
                }

            }
        });

        downloader.addListener(new FileDownloader.CompleteListener() {
            @Override
            public void onComplete(FileDownloader downloader, ApiResult apiResult) {

                if (apiResult.isSuccess()) {
                    // 给下载成功的文件644权限
                    try {
                        // chmod 644 makes the file readable by everyone and writable by its owner.
                        // It runs in a separate process that is neither awaited nor checked for
                        // its exit code; only a failure to start the process is caught and
                        // printed.
                        String[] command = {"chmod", "644", finalDownloader.getFile().getPath()};
                        ProcessBuilder builder = new ProcessBuilder(command);
                        builder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the caller is told first, then the downloader is discarded.
                    downloadCallback.onFailure();
                    // 下载失败
                    finalDownloader.discard();
                }

                // Runs for success and failure alike, so the listener receives the raw ApiResult
                // and must check it itself.
                if (forceUpdate) {
                    // 强制升级需要通知
                    if (null != forceUpdateListener) {
                        forceUpdateListener.onForceUpdate(AppUpdateManager.this, apiResult);
                    }
                }
            }
        });
        downloader.start();
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AppUpdateManager() {
        String jsonStr = AppContext.getDefaultPreferences().getString("last_new_version_info", null);
        JSONObject jsonObject = JsonUtil.parseJsonObject(jsonStr);

        // reset last new version info
        if (null != jsonObject) {
            loadFromJson(jsonObject);
        } else {
            clearVersionInfo();
        }
    }

    /**
     * Resets only the version number, name and both flags. downloadUrl and updateContent keep
     * whatever they held.
     */
    private void clearVersionInfo() {
        versionCode = 0;
        versionName = null;
        forceUpdate = false;
        notifyUpdate = false;
    }

    public static AppUpdateManager getInstance() {
        if(null == instance){
            instance = new AppUpdateManager();
        }

        return instance;
    }

    /**
     * The opt getters never throw on missing keys: an absent string becomes empty and an absent
     * int becomes 0, so both flags come out false.
     */
    private void loadFromJson(JSONObject jsonObject) {
        versionName = jsonObject.optString("version_name");
        versionCode = jsonObject.optInt("version_code");
        forceUpdate = jsonObject.optInt("force_update") == 1;
        notifyUpdate = jsonObject.optInt("notify_update") == 1;
        downloadUrl = jsonObject.optString("download_url");
        updateContent = jsonObject.optString("update_content");
    }
}
