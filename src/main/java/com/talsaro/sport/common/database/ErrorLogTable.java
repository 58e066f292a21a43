/*
 * Creates and fills the yd_error_log table, where each row holds a record's timestamp and its JSON
 * serialized as text.
 */
package com.talsaro.sport.common.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ErrorLogTable {

	private static String columns[] = new String[]{
		"info","time"
	};

	public static void createTable(SQLiteDatabase database){

		String sql = "create table if not exists yd_error_log(_id integer primary key, time integer, info text not null);";
		database.execSQL(sql);

	}

	public static long insert(SQLiteDatabase database,ErrorRecord record){

		ContentValues values = new ContentValues();
		values.put("time",record.getTimestamp());
		values.put("info",record.getJson().toString());

		// Returns the new row id, or -1 if SQLite rejects the row.
		return database.insert("yd_error_log",null,values);
	}


}
