/*
 * Stores preferences as text rows in one key/value table, through a single PreferenceDbHelper
 * created on first use and shared across the process. The typed getters read the string value and
 * parse it; they fall back to the default when the row is missing, cannot be parsed, or the query
 * throws. The typed putters format the number as text and upsert it with replace. Errors in reads,
 * writes and removals are swallowed, so failures show up only as defaults returned or writes not
 * made.
 */
package com.talsaro.sport.health.preference;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ArgumentChecks;

public class SqlitePreferenceStore implements PreferenceStore {
	/**
	 * Static and volatile, so all instances share one helper and the double-checked creation in
	 * getHelper publishes it fully to other threads.
	 */
	private static volatile PreferenceDbHelper dbHelper;
	private static final String[] VALUE_COLUMNS = { "value" };

	/**
	 * Called from PreferenceDbHelper.onOpen. key is the primary key, which lets replace in
	 * putString overwrite an existing row.
	 */
	public static void createTable(SQLiteDatabase db) {

		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		sb.append("table_mul_process_preferences");
		sb.append("(").append("key text primary key,").append("value text not null);");

		db.execSQL(sb.toString());

	}

	private PreferenceDbHelper getHelper() {
		if (dbHelper == null) {
			synchronized (PreferenceDbHelper.class) {
				if (dbHelper == null) {
					dbHelper = new PreferenceDbHelper(AppContext.getContext());
				}
			}
		}
		return dbHelper;
	}

	private SQLiteDatabase getWritableDb() {
		if (dbHelper == null) {
			getHelper();
		}
		return dbHelper != null ? dbHelper.getWritableDatabase() : null;
	}

	private SQLiteDatabase getReadableDb() {
		if (dbHelper == null) {
			getHelper();
		}
		return dbHelper != null ? dbHelper.getReadableDatabase() : null;
	}

	/**
	 * Parse failures return the default: a stored 12.5 fails Long.parseLong and yields
	 * defaultValue.
	 */
	public long getLong(String key, long defaultValue) {
		String l = getString(key, null);
		if (l != null) {
			try {
				return Long.parseLong(l);
			} catch (Throwable t) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
	public int getInt(String key, int defaultValue) {
		String l = getString(key, null);
		if (l != null) {
			try {
				return Integer.parseInt(l);
			} catch (Throwable t) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
	/**
	 * The first matching row wins. With no match, or if the query throws, the given default is
	 * returned. String.valueOf turns a null key into the text null.
	 */
	public String getString(String key, String defaultValue) {
		try {
			SQLiteDatabase db = getReadableDb();
			if (db != null) {
				Cursor c = db.query("table_mul_process_preferences", VALUE_COLUMNS,
						"key=?", new String[] { String.valueOf(key) }, null, null, null);
				if (c.moveToFirst()) {
					defaultValue = c.getString(0);
				}
				c.close();
			}
		} catch (Throwable t) {
		}
		return defaultValue;
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		String l = getString(key, null);
		if (l != null) {
			try {
				// Double.valueOf also accepts forms such as 1e3 that the integer parsers reject.
				return Double.valueOf(l);
			} catch (Throwable t) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		String l = getString(key, null);
		if (l != null) {
			try {
				return Float.valueOf(l);
			} catch (Throwable t) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
	public PreferenceStore putLong(String key, long value) {
		return putString(key, Long.toString(value));
	}

	
	public PreferenceStore putInt(String key, int value) {
		return putString(key, Integer.toString(value));
	}

	
	public PreferenceStore putString(String key, String value) {
		try {
			// A null or empty key or value is not written. ArgumentChecks.checkArgument(false) is
			// called instead, and anything it throws is caught below, so the call still returns
			// normally.
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				SQLiteDatabase db = getWritableDb();
				if (db != null) {
					ContentValues values = new ContentValues();
					values.put("key", key);
					values.put("value", value);
					// replace inserts or replaces on the primary key, so putting an existing key
					// overwrites its value.
					db.replace("table_mul_process_preferences", null, values);
				}
			} else {
				ArgumentChecks.checkArgument(false);
			}
		} catch (Throwable t) {
		}
		return this;
	}

	
	public PreferenceStore putDouble(String key, double value) {
		return putString(key, Double.toString(value));
	}

	
	public PreferenceStore putFloat(String key, float value) {
		return putString(key, Float.toString(value));
	}

	
	public PreferenceStore remove(String key) {
		try {
			SQLiteDatabase db = getWritableDb();
			if (db != null) {
				db.delete("table_mul_process_preferences", "key=?",
						new String[] { String.valueOf(key) });
			}
		} catch (Throwable t) {
		}
		return this;
	}

	
	/**
	 * These three calls have no try/catch, so database errors here reach the caller. Call them in
	 * the order begin, mark successful, end.
	 */
	public PreferenceStore beginTransaction() {
		SQLiteDatabase db = getWritableDb();
		if (db != null) {
			db.beginTransaction();
		}
		return this;
	}

	
	public PreferenceStore setTransactionSuccessful() {
		SQLiteDatabase db = getWritableDb();
		if (db != null) {
			db.setTransactionSuccessful();
		}
		return this;
	}

	
	public PreferenceStore endTransaction() {
		SQLiteDatabase db = getWritableDb();
		if (db != null) {
			db.endTransaction();
		}
		return this;
	}

	
	/**
	 * Builds one UPDATE with a placeholder per key: three keys give where key in (?,?,?), bound to
	 * the key strings. The integer value is written into the SQL text directly.
	 */
	public PreferenceStore setValueForKeys(int value, String... keys) {
		if (keys != null && keys.length > 0) {
			try {
				SQLiteDatabase db = getWritableDb();
				StringBuilder sb = new StringBuilder();
				sb.append("update ").append("table_mul_process_preferences").append(" set value = ").append(value)
						.append(" where key in (");
				for (int i = 0; i < keys.length; i++) {
					sb.append("?,");
				}
				// Removes the trailing comma left by the loop before closing the list.
				sb.deleteCharAt(sb.lastIndexOf(",")).append(")");
				db.execSQL(sb.toString(), keys);
				if (db != null) {

				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		} else {
			ArgumentChecks.checkArgument(false);
		}
		return this;
	}
}
