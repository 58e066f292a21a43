/*
 * Receives log entries as update calls and writes them to per-model FileLogger instances on a
 * worker thread. update takes the model from the URI, starts a single print_log HandlerThread on
 * first use, and posts the ContentValues as message 128. LogHandler then calls writeLog on that
 * thread, which picks the level and logs through getLogger. buildUri produces the URIs that
 * uriMatcher recognizes.
 */
package com.talsaro.sport.health.base.log;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.talsaro.sport.common.utils.log.WLogBaseProvider;
import com.talsaro.sport.common.utils.log.WLogger;

import java.util.logging.Level;

public class YDLogProvider extends WLogBaseProvider {
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static, so one FileLogger per model name is cached for all provider instances and kept for
     * the life of the process.
     */
    private static ArrayMap<String, WLogger> loggers;

    static {
        // match codes: 1 boolean, 2 string, 3 integer, 4 long
        uriMatcher.addURI("com.talsaro.sporti.provider.wlogprovider", "boolean/*/*", 1);
        uriMatcher.addURI("com.talsaro.sporti.provider.wlogprovider", "string/*/*", 2);
        uriMatcher.addURI("com.talsaro.sporti.provider.wlogprovider", "integer/*/*", 3);
        uriMatcher.addURI("com.talsaro.sporti.provider.wlogprovider", "long/*/*", 4);
        loggers = new ArrayMap<>();
    }

    private class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored; 128 is the only code that update posts.
            if (msg.what == 128) {
                final ContentValues values = (ContentValues) msg.obj;
                writeLog(values.getAsString("name"), values);
            }
        }
    }

    public YDLogProvider() {
        super();
    }

    private HandlerThread handlerThread;
    private LogHandler handler;

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String name = getModelNameFromUri(uri);
        // Runs before the argument check, so even a rejected call leaves the worker started.
        initWorker();
        if (TextUtils.isEmpty(name) || values == null) {
            throw new IllegalArgumentException("update WLogModel is null");
        }

        // Only URIs under the string path (match code 2) are queued. Boolean, integer and long
        // URIs are accepted but write nothing, and every call returns 0.
        if (uriMatcher != null && 2 == uriMatcher.match(uri)) {
            // The model travels inside the values because the handler receives only the message
            // object.
            values.put("name", name);
            Message msg = handler.obtainMessage();
            msg.what = 128;
            msg.obj = values;
            handler.sendMessage(msg);
        }
        return 0;
    }

    @Override
    protected void writeLog(String model, ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException(" values is null!!!");
        }
        String k = values.getAsString("key");
        String v = values.getAsString("value");
        String level = values.getAsString("level");
        // An empty level logs at FileLogger's INFO. Otherwise Level.parse takes names such as
        // SEVERE or FINE, and an unknown name throws, is printed, and the entry is lost.
        if (TextUtils.isEmpty(level)) {
            try {
                getLogger(model).log(k, v);
            } catch (Throwable ex) {
                // failures while writing a plain entry are ignored
            }
        } else {
            try {

                getLogger(model).log(k, v,
                        Level.parse(level));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }

    public static Uri buildUri(String model, String key, int type) {
        // Example: buildUri("talsaro.sport", "Run", 2) gives the string base followed by
        // talsaro.sport/Run, whose path segments are string, talsaro.sport and Run.
        return Uri.parse(getBaseUri(type) + model + "/" + key);
    }

    @Override
    protected WLogger getLogger(String model) {
        WLogger log = null;
        if (TextUtils.isEmpty(model)) {
            throw new IllegalArgumentException(
                    "getDWLogerence name is null!!!");
        }
        // Creation is locked, so concurrent calls on this instance make only one FileLogger per
        // model; the final read happens outside the lock.
        synchronized (this) {
            if (loggers.get(model) == null) {
                log = new FileLogger(getContext(), model);
                loggers.put(model, log);
            }
        }
        return loggers.get(model);
    }

    private String getModelNameFromUri(Uri uri) {
        // Requires exactly three segments, as buildUri makes them. Segment 1 is the model; the key
        // segment is not read here, since the tag also travels in the key value.
        if (uri == null || uri.getPathSegments().size() != 3) {
            throw new IllegalArgumentException(
                    "getWLogModelByUri uri is wrong : " + uri);
        }
        return uri.getPathSegments().get(1);
    }

    private void initWorker() {
        // HandlerThread.getLooper below waits until the started thread has its Looper, so the
        // handler is always bound to a running queue.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("print_log");
            handlerThread.start();
        }

        if (handler == null) {
            handler = new LogHandler(handlerThread.getLooper());
        }
    }

    private static String getBaseUri(int type) {
        String uriString = "";
        switch (type) {
            case 3:
                uriString = "content://com.talsaro.sporti.provider.wlogprovider/integer/";
                break;
            case 4:
                uriString = "content://com.talsaro.sporti.provider.wlogprovider/long/";
                break;
            case 1:
                uriString = "content://com.talsaro.sporti.provider.wlogprovider/boolean/";
                break;
            // Any type other than 1, 3 or 4, including 2, maps to the string path.
            default:
                uriString = "content://com.talsaro.sporti.provider.wlogprovider/string/";
                break;
        }
        return uriString;
    }

    private final char fallbackChar = 0x80;
}
