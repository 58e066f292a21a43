/*
 * Singleton that builds intents to the main activity by class name and starts the log upload.
 * createIntent needs no compile-time reference to that activity, and getLaunchIntent adds NEW_TASK
 * for callers outside an activity. uploadLogs and open both start a fresh LogUploadTask.
 */
package com.talsaro.sport.health.controller;

import android.content.Context;
import android.content.Intent;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.data.LogUploadTask;
import com.talsaro.sport.health.util.ResultCallback;

/**
 * Ways back to the app's main screen, and the upload of the local databases and logs for support.
 */
public class HomeRouter {

    /**
     * setClassName pairs this name with the application's package, so the activity is resolved
     * only when the intent is started.
     */
    private static final String MAIN_ACTIVITY = "com.talsaro.sporti.activity.MainActivity";
    private static final HomeRouter sInstance = new HomeRouter();

    public static HomeRouter getInstance() {
        return sInstance;
    }

    /** The main screen, brought to the front over what is above it. */
    public Intent createIntent() {
        Intent intent = new Intent();
        intent.setClassName(AppContext.getContext(), MAIN_ACTIVITY);
        // With SINGLE_TOP, an existing main activity is reused and receives onNewIntent once the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** The main screen from outside an activity (the step notification). */
    public Intent getLaunchIntent() {
        return createIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Zips and uploads the databases and logs, then the crash files. Progress messages come to
     * callback.onFailure, the end to onSuccess; callback may be null.
     */
    public void uploadLogs(Context context, ResultCallback callback) {
        new LogUploadTask(context, callback).execute(new Void[0]);
    }

    /**
     * Same as uploadLogs.
     */
    public void open(Context context, ResultCallback callback) {
        uploadLogs(context, callback);
    }
}
