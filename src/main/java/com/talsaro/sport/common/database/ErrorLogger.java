/*
 * Appends error records to an error_log database that is opened on first use and held in one
 * static handle for the life of the process. logException stores an exception's stack trace and
 * logDetails stores key/value pairs. Both swallow any failure.
 */
package com.talsaro.sport.common.database;

import android.database.sqlite.SQLiteDatabase;

import com.talsaro.sport.common.uibase.AppContext;

public class ErrorLogger {

	private static SQLiteDatabase database;

	private static void openDatabase(){

		if(database == null){
			DbHelper dbHelper = new DbHelper(AppContext.getApplication(),"error_log");
			database = dbHelper.getReadableDatabase();
		}

	}

	public static void logException(Exception e){

		try{

			openDatabase();
			ErrorRecord record = new ErrorRecord(e);
			ErrorLogTable.insert(database,record);

		}catch (Throwable t){

		}

	}

	public static void logDetails(Object... args){

		try {

			openDatabase();

			ErrorRecord record = new ErrorRecord(args);
			ErrorLogTable.insert(database,record);


		}catch (Throwable t){
			t.printStackTrace();
		}

	}


}
