/*
 * Turns log calls into provider updates. Each level method maps to a java.util.logging level name,
 * and write packs the tag, message and level into ContentValues sent through the ContentResolver
 * to a YDLogProvider URI.
 */
package com.talsaro.sport.health.base.log;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talsaro.sport.common.uibase.AppContext;

import java.util.logging.Level;

public class LogWriter {

    public static void info(String tag, String message) {
        write(tag, message, Level.INFO.getName());
    }

    public static void debug(String tag, String message) {
        write(tag, message, Level.FINE.getName());
    }

    public static void error(String tag, String message) {
        write(tag, message, Level.SEVERE.getName());
    }

    public static void errorWithSuffix(String tag, String message,
                                       String suffix) {
        // An empty suffix becomes " null ", and it is appended only to a non-empty message:
        // ("fail", "") writes "fail null ", while an empty message is written unchanged.
        if (TextUtils.isEmpty(suffix))
            suffix = " null ";
        if (!TextUtils.isEmpty(message))
            message += suffix;
        write(tag, message, Level.SEVERE.getName());
    }

    /**
     * Synchronized on the class; the stack trace follows the message after a newline.
     */
    public synchronized static void error(String tag,
                                          String message, Throwable tr) {
        write(tag, message + "\n" + Log.getStackTraceString(tr), Level.SEVERE.getName());
    }

    // Hands the entry to YDLogProvider, which writes it to the log file on its worker thread.
    private static void write(String name, String msg, String level) {
        try {
            // The tag becomes the last URI path segment, so a tag containing a slash yields more
            // than three segments and the provider rejects the update.
            Uri uri = YDLogProvider.buildUri("talsaro.sport", name, 2);

            ContentValues values = new ContentValues();
            // With pid 1234, thread id 7 and tag Run, the key is "[ pid : 1234 , tid :7 ] Run".
            String key = "[" + " pid : " + android.os.Process.myPid()
                    + " , tid :" + Thread.currentThread().getId()
                    + " ]" + " " + "" + name;

            values.put("key", key);
            values.put("value", msg);
            values.put("level", level);
            AppContext.getContext().getContentResolver().update(uri,
                    values, null, null);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
