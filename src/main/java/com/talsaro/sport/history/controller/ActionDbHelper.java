/*
 * Per-user SQLite database holding the action_record table, reached through a lazily built
 * singleton helper and a cached writable connection. db() builds the helper on first use.
 * releaseDb closes the connection and drops both, so the next call reopens the database using the
 * uid string AccountHelper returns at that time.
 */
package com.talsaro.sport.history.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.history.entity.TableActionRecord;

public class ActionDbHelper extends SQLiteOpenHelper {
    public static final int version = 4;
    /**
     * Suffixed with AccountHelper's uid string, so each account gets its own database file.
     */
    public static final String db_name = "action_db_nokia_";

    private static ActionDbHelper sInstance;
    private static SQLiteDatabase db;

    public static ActionDbHelper getsInstance() {
        if (sInstance == null) {
            sInstance = new ActionDbHelper(AppContext.getContext(),
                    db_name + AccountHelper.getUidString(), null, version);
        }

        return sInstance;
    }

    /**
     * Does nothing unless db() has opened a connection; when one is open, the helper is also
     * cleared so a later call rebuilds it.
     */
    public static void releaseDb(){
        if(db != null){
            db.close();
            db=null;
            sInstance = null;
        }
    }

    public static SQLiteDatabase db(){
        if(db == null){
            db = getsInstance().getWritableDatabase();
        }
        return db;
    }

    public ActionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // Opening here runs onCreate or onUpgrade right away and turns on write-ahead logging.
        SQLiteDatabase db = getWritableDatabase();
        db.enableWriteAheadLogging();
    }




    @Override
    public void onCreate(SQLiteDatabase db) {
        TableActionRecord.create(db,"action_record");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Compares against the constant version, so any upgrade from below 4 runs onCreate again.
        if (version > oldVersion) {
            onCreate(db);
        }
    }


    /**
     * The empty body means opening a file that has a higher version does not throw, as the
     * SQLiteOpenHelper default would.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
