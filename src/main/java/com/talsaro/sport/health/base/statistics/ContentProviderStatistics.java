/*
 * Lets processes other than the main one record statistics events. insert pulls the event, label
 * and extra strings out of the ContentValues and hands them to EventStatistics.writeToDatabase,
 * which writes them from the provider's own process. onCreate sets up AppContext first, because
 * the database helper is built from AppContext.getContext(). query, getType, delete and update
 * throw UnsupportedOperationException, so insert is the only usable operation.
 */
package com.talsaro.sport.health.base.statistics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talsaro.sport.common.uibase.AppContext;

/**
 * Persist the statistics to databases.
 */

public class ContentProviderStatistics extends ContentProvider {
    /*************************************************************************************
     SQL for creation:
     *************************************************************************************
     CREATE TABLE if not exists yd_statistics (
     ts INTEGER PRIMARY KEY,
     uid TEXT DEFAULT NULL,
     event TEXT NOT NULL,
     label TEXT DEFAULT NULL,
     extra TEXT DEFAULT NULL
     );
     *************************************************************************************/

    @Override
    public boolean onCreate() {
        // The provider may be created before anything else has set up AppContext, so the
        // application context is installed here; an existing one is left as it is.
        if(AppContext.getContext() == null){
            AppContext.init(getContext().getApplicationContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri and any uid in values are ignored, so the row gets the uid held by
        // EventStatistics in this process. Returning null means callers get no row uri back.
        EventStatistics.writeToDatabase(values.getAsString(StatisticsTable.columnEvent),
                values.getAsString(StatisticsTable.columnLabel),
                values.getAsString(StatisticsTable.columnExtra));
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
