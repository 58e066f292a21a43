/*
 * Finds SQLite files by name in the app's databases folder. The constructor fills the shared
 * folder path, which both queries need before use. Each query appends the name and tries a
 * read-only open, then closes the handle. It reports success either as true or as the path, and
 * every failure becomes false or null.
 */
package com.talsaro.sport.health.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DbMigrateHelper {

    /**
     * Static, so every constructor overwrites it; the package name of the last context wins for
     * all instances.
     */
    private static String databasePath;
    private Context context;

    public DbMigrateHelper(Context context) {
        this.context = context;

        // The path ends with a slash so names append directly: package a.b with name run.db gives
        // /data/data/a.b/databases/run.db.
        databasePath = "/data/data/" + context.getPackageName() + "/databases/";
    }

    /**
     * True only if the file exists and opens read-only; a missing file or a failed open gives
     * false. The handle is closed before returning.
     */
    public boolean hasFile(String dbName) {
        boolean flag = true;
        SQLiteDatabase db = null;
        try {
            String databaseFilename = databasePath + dbName;
            if (new File(databaseFilename).exists()) {
                //如果存在的话，直接打开数据库
                db = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READONLY);
            }
        } catch (Throwable e) {
        }
        if (db != null) {
            //关闭
            db.close();
        }
        if (db == null) {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the full path if the database opens read-only, else null. Errors are swallowed.
     */
    public String getFilePath(String dbName) {
        String path = null;
        SQLiteDatabase db = null;
        try {
            String databaseFilename = databasePath + dbName;
            // Unlike hasFile, no existence check comes first; a missing file throws into the catch
            // and leaves db null.
            db = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READONLY);
            path = databaseFilename;
        } catch (Throwable e) {
        }
        if (db != null) {
            //关闭
            db.close();
        }
        if (db == null) {
            path = null;
        }
        return path;
    }
}
