/*
 * Owns the SQLite database and table schema behind the multi-process preference provider as a
 * lazily created singleton. createTable defines one text primary key column mapped to a non-null
 * text value, and getDatabase opens the database through PreferenceDbHelper on first use and
 * caches it. AppContext must be initialized before the first getInstance, since both the uri field
 * and the constructor read its context.
 */
package com.talsaro.sport.common.db.preferences;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.preference.PreferenceDbHelper;

/**
 * SharePreferences替换方法，解决多进程安全问题。使用sqlite实现
 */
public class SqlPreferences implements PreferencesStore {
    private static PreferencesStore instance;
    /**
     * Built from the same authority resource and table name the provider registers, so this URI
     * resolves to that provider's only matched path.
     */
    private final Uri uri = Uri.parse("content://"
            + AppContext.getContext().getString(R.string.mul_process_preferences_auth) + "/" + SqlPreferences.TABLE_NAME);
    private ContentResolver resolver;
    private SQLiteDatabase database;
    /**
     * Shared with the provider, where it is both the table name and the URI path segment.
     */
    protected static final String TABLE_NAME = "table_mul_process_preferences";
    private static final String[] projection = new String[]{"value"};

    /**
     * Because of "if not exists", calling this on a database that already has the table changes
     * nothing.
     */
    static void createTable(SQLiteDatabase database) {
        String sb = "create table if not exists " +
                TABLE_NAME +
                "(key text primary key" + "," +
                "value text not null);";
        database.execSQL(sb);
    }

    public static PreferencesStore getInstance() {
        if (instance == null) {
            instance = new SqlPreferences();
        }
        return instance;
    }

    SqlPreferences() {
        resolver = AppContext.getContext().getContentResolver();
    }

    /**
     * Returns null if opening fails, because the error is swallowed; the field stays null, so the
     * next call tries again.
     */
    SQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                database = new PreferenceDbHelper(AppContext.getContext()).getReadableDatabase();
            } catch (Throwable e) {
            }
        }
        return database;
    }
}
