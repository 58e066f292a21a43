/*
 * Keeps app settings in SQLite: a single-row setting table for the user id, login flag and phone,
 * and a key/value table expandSetting that is created on first use. Setters pass ContentValues to
 * saveSetting, and getters read the last row and fall back to an empty string or a default on any
 * failure. The constructor opens the database, so onCreate or onUpgrade runs before any other
 * call.
 */
package com.talsaro.sport.health.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class SettingDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "setting";
    private static final int DATABASE_VERSION = 3;
    private SQLiteDatabase wdb = null;
    private SQLiteDatabase rdb = null;
    /**
     * Set only after the CREATE succeeds, so a failed attempt is retried on the next call.
     */
    private boolean expandTableCreated = false;
    private static SettingDbHelper instance;
    private static Object lock = new Object();

    public static SettingDbHelper getInstance(Context c) {
        if (instance == null) {
            instance = new SettingDbHelper(c);
        }
        return instance;
    }

    private SettingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Write-ahead logging lets reads run while a write is in progress.
        getWritableDatabase().enableWriteAheadLogging();
    }

    /**
     * expandSetting is not made here. A row inserted without these values gets user_id -1 and
     * islogin 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建setting表
        db.execSQL("CREATE TABLE IF NOT EXISTS setting ( "
                + "user_id INTEGER NOT NULL DEFAULT '-1', "
                + "islogin INTEGER NOT NULL DEFAULT '0', "
                + "user_rank INTEGER NOT NULL  DEFAULT '0', "
                + "hx_phone INTEGER NOT NULL  DEFAULT '0', "
                + "user_name TEXT, "
                + "user_password TEXT, " + "user_phone TEXT " + ");");
    }

    public void createExpandTable() {
        try {
            if (!expandTableCreated) {
                // key has no unique constraint, so keeping one row per key depends on
                // putExpandSetting looking the key up before it writes.
                getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS expandSetting ( "
                        + "key TEXT, "
                        + "value TEXT );");
                expandTableCreated = true;
            }
        } catch (Throwable e) {
        }
    }

    public void putExpandSetting(String key, String value) {
        createExpandTable();
        Cursor cursor = null;
        try {
            ContentValues et = new ContentValues();
            et.put("key", key);
            et.put("value", value);
            // If any row has the key, all such rows are updated; otherwise one row is inserted.
            cursor = getReadableDatabase().rawQuery("select * from expandSetting where key = ?;", new String[]{String.valueOf(key)});
            if (null != cursor && cursor.getCount() > 0) {
                getWritableDatabase().update("expandSetting", et, "key = ? ", new String[]{key});
            } else {
                getWritableDatabase().insert("expandSetting", null, et);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public String getExpandSetting(String key) {
        createExpandTable();
        // Returned when the key is missing or reading fails. With duplicate keys, the first row
        // wins.
        String value = "";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select value from expandSetting where key = ?;", new String[]{String.valueOf(key)});
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return value;
    }

    // 获取本地登录用户id
    public long getUserId() {
        long userId = -1;
        try {
            // A null or empty value keeps -1. Non-numeric text makes parseLong throw, and the
            // catch also gives -1.
            if (!TextUtils.isEmpty(getSettingValue("user_id"))) {
                userId = Long.parseLong(getSettingValue("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * 获取settingdb中的设置值
     */
    private String getSettingValue(String key) {
        String str = "";
        // key is used as a column name, so an unknown column makes query throw and the empty
        // string is returned.
        String[] resultColumns = {key};
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("setting", resultColumns, null, null, null, null, null, null);
            if (null != cursor) {
                // On an empty table moveToLast fails and getString throws, which leaves str empty.
                cursor.moveToLast();
                str = cursor.getString(cursor.getColumnIndex(key));
            }
        } catch (Throwable e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return str;
    }

    public void setUserId(long userId) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        saveSetting(v);
    }

    private void saveSetting(ContentValues v) {
        Cursor cursor = null;
        try {
            // On an empty table this inserts a row, and unset columns take their defaults.
            // Otherwise it updates every row with no WHERE clause and leaves other columns as they
            // were. Example: the first setUserPhone inserts a row with user_id -1 and islogin 0.
            cursor = getReadableDatabase().rawQuery("select * from setting", null);
            if (null != cursor && cursor.getCount() == 0) {
                getWritableDatabase().insert("setting", null, v);
            } else {
                getWritableDatabase().update("setting", v, null, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public void setLoginState(int state) {
        ContentValues v = new ContentValues();
        v.put("islogin", state);
        saveSetting(v);
    }

    public boolean isLoggedIn() {
        int state = 0;
        try {
            // Any non-zero value means logged in. Empty, null or non-integer text makes parseInt
            // fail, which gives false.
            state = Integer.parseInt(getSettingValue("islogin"));
        } catch (Throwable r) {
        }
        return state != 0;
    }

    public void setUserPhone(String phone) {
        ContentValues v = new ContentValues();
        v.put("user_phone", phone);
        saveSetting(v);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // wdb is returned if set; otherwise the superclass database, which SQLiteOpenHelper keeps
        // open between calls.
        if (null == wdb) {
            return super.getWritableDatabase();
        }
        return wdb;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Cached in rdb on first use.
        if (null == rdb) {
            rdb = super.getReadableDatabase();
        }
        return rdb;
    }

    /**
     * Left empty so that a database from a newer version opens with its schema kept, instead of
     * SQLiteOpenHelper's default failure.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ContentValues v = null;
        Cursor cursor = null;
        try {

            // Saves the last row before the drop. user_rank and hx_phone are not copied and return
            // to 0.
            cursor = db.rawQuery("select * from setting;", null);

            if (cursor != null) {
                v = new ContentValues();

                // On an empty table the reads throw and are caught, which leaves v empty but not
                // null. If the query itself fails, v stays null and nothing is reinserted.
                cursor.moveToLast();

                long user_id = cursor.getLong(cursor.getColumnIndex("user_id"));
                int islogin = cursor.getInt(cursor.getColumnIndex("islogin"));
                String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                String user_password = cursor.getString(cursor.getColumnIndex("user_password"));
                String user_phone = cursor.getString(cursor.getColumnIndex("user_phone"));

                v.put("user_id", user_id);
                v.put("islogin", islogin);
                v.put("user_name", user_name);
                v.put("user_password", user_password);
                v.put("user_phone", user_phone);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 删除旧表
        db.execSQL("DROP TABLE IF EXISTS setting");

        // 创建新表
        onCreate(db);

        if (null != v) {
            // 升级过程中不能再次获取数据库，直接写入新表
            db.insert("setting", null, v);
        }
    }

}
