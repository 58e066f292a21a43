/*
 * Singleton that, between start and stop, logs accelerometer readings into a new per-session text
 * file through a SensorLogWriter registered as the listener, then zips and uploads that file.
 * start creates the writer once and, through registerSensor, builds a fresh file path and opens
 * the writer before registering it. stopAndUpload unregisters, writes a trailer line with the
 * phone type and optional tag, closes the writer and passes the path to UploadTask, which deletes
 * the raw file afterwards. discard unregisters and deletes the file instead. The shared filePath
 * links createFile to the later upload or delete.
 */
package com.talsaro.sport.step.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.litesuits.a.a.f;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.util.FileHttpUtils;
import com.talsaro.sport.health.util.ZipUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * Records accelerometer data to a file and uploads the zipped file to the server.
 */
public class AccelerometerRecorder {

    private SensorManager sensorManager = null;
    private Context context = null;
    /**
     * Created once and reused across sessions; createFile points it at a new file each time.
     */
    private SensorLogWriter writer = null;
    /**
     * Set by createFile and read later by uploadFile and discard; it is not cleared after a
     * session.
     */
    private String filePath;
    private String dirPath;
    private boolean running = false;
    /**
     * Only selects the "run" file-name prefix in createFile.
     */
    private boolean runMode = false;
    private final String uploadUrl = AppConfig.apiHost + "/sport/upload_file";

    private static AccelerometerRecorder instance;

    private AccelerometerRecorder() {
    }

    static {
        // Eager creation in the static initializer means getInstance never returns null.
        instance = new AccelerometerRecorder();
    }

    public static AccelerometerRecorder getInstance() {
        return instance;
    }

    public void start(Context context, boolean isRunMode) {
        this.context = context;
        runMode = isRunMode;
        if (writer == null) {
            writer = new SensorLogWriter();
        }

        if (writer != null) {
            registerSensor();
            // Set even if registerSensor failed, because that method swallows every exception.
            running = true;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public void stop() {
        stopAndUpload(null);
    }

    public void discard() {
        unregisterSensor(null);
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    public void stopAndUpload(String tag) {
        running = false;
        unregisterSensor(tag);
        uploadFile();
    }

    private void registerSensor() {
        try {
            if (this.context != null) {
                // The file path is set before registering, so the writer has a target when the
                // first reading arrives.
                createFile();
                // unregisterSensor nulls sensorManager, so each session fetches it again.
                if (sensorManager == null) {
                    sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                }
                if (sensorManager != null) {
                    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    sensorManager.registerListener(writer, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }

        } catch (Throwable e) {
            // Failures are only printed; start still marks the recorder running.
            e.printStackTrace();
        }
    }

    private void unregisterSensor(String tag) {
        if (sensorManager != null) {
            // Unregistering first stops new readings from landing after the trailer line.
            sensorManager.unregisterListener(writer);
            if (writer != null) {
                String phoneType = ApiClient.phoneType;
                // A tag such as "x" yields the trailer "<phoneType> , x", written without a
                // newline.
                if (!TextUtils.isEmpty(tag)) {
                    phoneType += " , " + tag;
                }
                writer.write(phoneType);
                writer.close();
            }
        }
        sensorManager = null;
    }

    private void uploadFile() {
        if (filePath != null) {
            // Skipped if no session ever created a file.
            new UploadTask(filePath).execute();
        }
    }

    private void createFile() {
        dirPath = StoragePaths.getLogDir();
        // Guarantees one separator, so "/logs" becomes "/logs/acceleromter/".
        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }
        dirPath += "acceleromter/";
        String fileName = "acceleromter_";
        if (runMode) {
            fileName = "acceleromter_run_";
        }

        // For example, run mode with uid "42" gives "acceleromter_run_42_<millis>.txt".
        fileName += AccountHelper.getUidString() + "_" + System.currentTimeMillis() + ".txt";
        filePath = dirPath + fileName;

        if (writer != null) {
            writer.open(filePath);
        }
    }

    class UploadTask extends f {
        /**
         * The path is captured at construction, so a new session changing filePath does not affect
         * a pending upload.
         */
        String path = "";

        UploadTask(String path) {
            this.path = path;
        }

        @Override
        protected Object doInBackground() {
            return compressAndUpload();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        /**
         * Always returns null; the upload result is not reported back.
         */
        protected Void compressAndUpload() {
            File fromFile = new File(path);
            try {
                long len = fromFile.length();

                // only files smaller than 3 MB are uploaded
                if (len >> 20 < 3) {
                    // The timestamp suffix keeps zip names from separate uploads distinct.
                    String toPath = StoragePaths.getTmpDir() + "/acceleromter.zip." + System.currentTimeMillis();

                    // Empty files are neither zipped nor uploaded.
                    if (fromFile.length() > 0) {
                        LinkedList<File> list = new LinkedList<>();
                        list.add(fromFile);

                        File zipFile = new File(toPath);
                        ZipUtils.zipFiles(list, zipFile);

                        String tag = "run_acc_" + ApiClient.phoneType + "_";
                        FileHttpUtils.uploadLogFile(toPath, uploadUrl, tag);
                    }
                }
            } catch (Throwable e) {
                // upload is best effort
            }

            // The raw file is deleted whether it was uploaded, skipped for size or the upload
            // threw.
            fromFile.delete();
            return null;
        }
    }
}
