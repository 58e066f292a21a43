/*
 * Serves one SQLite key/value table to other callers through ContentResolver URIs, matching the
 * class's aim of multi-process safe preferences. onCreate makes sure AppContext is set up, fetches
 * the SqlPreferences singleton and registers the table path under the authority string resource as
 * match code 1. query, delete and update act only on that path, through the database
 * SqlPreferences opens, and update stores rows with replace. Other URIs, insert and getType throw
 * UnsupportedOperationException, while a failure inside a matched operation comes back as -1 or
 * null.
 */
package com.talsaro.sport.common.db.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;

/**
 * 替换SharePreference的多进程安全解决方案
 */
public class MulProcessPreferencesContentProvider extends ContentProvider {
    private UriMatcher uriMatcher;
    private SqlPreferences preferences;

    @Override
    public boolean onCreate() {
        // A provider can be created before the Application has set up AppContext, and
        // SqlPreferences reads AppContext.getContext() in its field initializer and constructor,
        // so this init has to come first.
        if (AppContext.getContext() == null) {
            AppContext.init(getContext().getApplicationContext());
        }
        // getInstance is declared to return PreferencesStore, so the cast is needed to reach
        // getDatabase.
        preferences = (SqlPreferences) (SqlPreferences.getInstance());
        String stringUri = getContext().getString(R.string.mul_process_preferences_auth);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(stringUri, SqlPreferences.TABLE_NAME, 1);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int type = uriMatcher.match(uri);
            switch (type) {
                case 1:
                    // Returns the number of rows deleted; a null selection deletes every row of
                    // the table.
                    return preferences.getDatabase().delete(SqlPreferences.TABLE_NAME, selection, selectionArgs);
            }
        } catch (Throwable e) {
            // Any failure, including a null database from getDatabase, is reported as -1 rather
            // than thrown to the caller.
            return -1;
        }
        // Reached only when the URI did not match, because the matched case returns inside the
        // try.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try {
            int type = uriMatcher.match(uri);
            switch (type) {
                case 1:
                    // No grouping or having clause; the caller owns the returned cursor and must
                    // close it.
                    return preferences.getDatabase().query(SqlPreferences.TABLE_NAME, projection, selection, selectionArgs,
                            null, null, sortOrder);
            }
        } catch (Throwable e) {
            // Failures, including a database that could not be opened, come back as a null cursor.
            return null;
        }
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int type = uriMatcher.match(uri);
            switch (type) {
                case 1:
                    //策略是insert + replace
                    preferences.getDatabase().replace(SqlPreferences.TABLE_NAME, null, values);
                    // selection and selectionArgs are ignored, so the key must be inside values
                    // for replace to overwrite the row that has that primary key.
                    return 1;
            }
        } catch (Throwable e) {
            return -1;
        }
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
