/*
 * A ContentProvider that only receives log entries. It answers query, getType and insert with null
 * and delete with 0. ContentProvider still declares update abstract, so a subclass must implement
 * update as well as writeLog and getLogger.
 */
package com.talsaro.sport.common.utils.log;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the log providers: other processes hand log entries over by update(); the subclass
 * writes them to the WLogger of the entry's model. Nothing is queried or inserted.
 */
public abstract class WLogBaseProvider extends ContentProvider {

    protected abstract void writeLog(String model, ContentValues values);

    protected abstract WLogger getLogger(String model);

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; no state is prepared here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
