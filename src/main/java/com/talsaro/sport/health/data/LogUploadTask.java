/*
 * Uploads diagnostic data to the API host in two stages. runUpload first zips selected database
 * and preference files and posts the archive, then zips and posts the log directory. It then posts
 * each file in the crash directory as a form request and deletes it once sent. The untyped
 * overrides only cast their arguments and forward to runUpload, onProgress and onUploadFinished.
 * Text published at the start reaches the callback's onFailure, and the finish handler reports
 * success through onSuccess.
 */
package com.talsaro.sport.health.data;

import android.content.Context;
import android.os.Environment;

import com.litesuits.a.a.b_2;
import com.talsaro.sport.R;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.utils.DeviceIdUtil;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.db.DbMigrateHelper;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.FileHttpUtils;
import com.talsaro.sport.health.util.ResultCallback;
import com.talsaro.sport.health.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogUploadTask extends b_2 {
    /**
     * Set while uploadLogFiles runs; a call made while it is set returns -2 without uploading
     * anything.
     */
    private boolean uploading;
    /**
     * Optional; each use below checks it for null first.
     */
    final ResultCallback callback;

    final Context context;

    // 转发给带类型的实现
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the incoming array to be a Void array; it is not passed on to
        // uploadDbAndLogs.
        return runUpload((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUploadFinished((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgress((String[]) values);
    }

    public LogUploadTask(Context context, ResultCallback callback) {
        this.uploading = false;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Errors from the archive stage are logged and swallowed so the crash-file stage still runs; a
     * throw in that second stage leaves the result at 0.
     */
    protected Integer runUpload(Void... voids) {
        int i = 0;
        try {
            uploadDbAndLogs();
        } catch (Throwable t) {
            LogHelper.error("AsyncTaskUploadDbAndLog", "doInBackground", t);
        }

        try {
            i = uploadLogFiles();
        } catch (Throwable t) {
        }
        return i;
    }

    /**
     * Progress text goes to the callback's onFailure, and only the first value is passed, so at
     * least one string must be published.
     */
    protected void onProgress(String... strings) {
        if (callback != null) {
            callback.onFailure(strings[0]);
        }
        super.onProgressUpdate(strings);
    }

    /**
     * Returns -2 if already uploading, -1 if the crash directory is missing, 0 when external
     * storage is not mounted, and otherwise the number of files posted.
     */
    public int uploadLogFiles() {
        if (uploading) {
            return -2;
        }
        int uploadcount = 0;
        uploading = true;
        // 读取日志文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = AppConfig.getCrashDir();
            if (!file.exists()) {
                return -1;
            }

            File[] files = file.listFiles();

            int len = files.length;
            for (int i = 0; i < len; i++) {
                File _file = files[i];
                try {
                    String mm = FileHttpUtils.readFile(_file.getPath());
                    Map<String, String> p = new HashMap<String, String>();
                    p.put("cmd", "logCat");
                    p.put("device_id", DeviceIdUtil.getUniqueId(context));
                    p.put("data", mm);
                    p.put("user_id", AccountHelper.getUidString());
                    p.put("ver", ApiClient.appVersionName);
                    p.put("phone_type", ApiClient.phoneType);
                    // A file whose post throws IOException stays on disk and is not counted, so it
                    // is sent again on a later run.
                    HttpRequestHelper.post(AppConfig.apiHost + "/sport/report", p, "UTF-8");

                    _file.delete();
                    uploadcount++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        uploading = false;
        return uploadcount;
    }

    /**
     * Each candidate is added only if the helper reports it present, so the archive holds
     * whichever of the seven files exist.
     */
    public void uploadDbAndLogs() {
        publishProgress(new String[]{context.getString(R.string.string_309)});
        ArrayList<String> fileList = new ArrayList<>();

        DbMigrateHelper migrateHelper = new DbMigrateHelper(context);
        if (migrateHelper.hasFile("runner_v2_nokia.db")) {
            fileList.add(migrateHelper.getFilePath("runner_v2_nokia.db"));
        }

        if (migrateHelper.hasFile("setting")) {
            fileList.add(migrateHelper.getFilePath("setting"));
        }

        if (migrateHelper.hasFile("deamon_foot_record_nokia")) {
            fileList.add(migrateHelper.getFilePath("deamon_foot_record_nokia"));
        }

        if (migrateHelper.hasFile("step")) {
            fileList.add(migrateHelper.getFilePath("step"));
        }

        if (migrateHelper.hasFile("fitness_nokia.db")) {
            fileList.add(migrateHelper.getFilePath("fitness_nokia.db"));
        }


        if (migrateHelper.hasFile("mul_process_preference")) {
            fileList.add(migrateHelper.getFilePath("mul_process_preference"));
        }

        if (migrateHelper.hasFile("local_notify_record")) {
            fileList.add(migrateHelper.getFilePath("local_notify_record"));
        }


        // The millisecond suffix gives each archive its own timestamped name in the temp
        // directory.
        String zipDb = StoragePaths.getTmpDir() + "db.zip." + System.currentTimeMillis();

        // 压缩文件
        ZipUtils.zipFileList(fileList, zipDb);

        // A throw here is not caught in this method, so the log stage below is skipped and
        // runUpload logs the error.
        FileHttpUtils
                .uploadLogFile(zipDb, AppConfig.apiHost + "/sport/upload_file",
                        "Android_" + "db" + "_");

        fileList.clear();

        String dir = StoragePaths.getLogDir();
        String logZip = StoragePaths.getTmpDir() + "log.zip." + System.currentTimeMillis();
        ZipUtils.zipDirectory(dir, logZip);
        try {
            FileHttpUtils
                    .uploadLogFile(logZip, AppConfig.apiHost + "/sport/upload_file",
                            "Android_" + "log" + "_");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Success is reported for any integer result, including -1 and -2.
     */
    protected void onUploadFinished(Integer result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(ApiResult.success());
        }
    }
}
