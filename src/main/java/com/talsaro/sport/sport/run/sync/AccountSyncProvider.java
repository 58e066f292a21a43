/*
 * Content provider with no stored data: queries and inserts return null, updates and deletes
 * report zero rows, and getType gives an empty string. CONTENT_URI is the address the sync adapter
 * in AccountSyncService notifies on each sync.
 */
package com.talsaro.sport.sport.run.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class AccountSyncProvider extends ContentProvider{
    public static final Uri CONTENT_URI = Uri.parse("content://com.talsaro.sporti.run.sync.AccountSyncProvider/data_sync");
    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is nothing to open.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return new String();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
