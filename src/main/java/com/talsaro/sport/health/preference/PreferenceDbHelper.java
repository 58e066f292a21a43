/*
 * Opens the mul_process_preference SQLite database with write-ahead logging enabled. onCreate
 * builds no schema and version changes migrate nothing; the preference table is created, if
 * absent, in onOpen, which runs on every open.
 */
package com.talsaro.sport.health.preference;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PreferenceDbHelper extends SQLiteOpenHelper {

	public PreferenceDbHelper(Context context) {
		super(context, DB_NAME, null, VER_NO);
		getWritableDatabase().enableWriteAheadLogging();
	}

	private static final String DB_NAME = "mul_process_preference";

	private static final int VER_NO = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		super.onOpen(db);
		SqlitePreferenceStore.createTable(db);

	}
}
