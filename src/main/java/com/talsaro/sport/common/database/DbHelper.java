/*
 * Opens a version-1 SQLite database whose creation builds the error log table; onUpgrade is empty,
 * so a version change would leave the schema as it is.
 */
package com.talsaro.sport.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {


    public DbHelper(Context context,String name){
        super(context,name,null,1);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        ErrorLogTable.createTable(sqLiteDatabase);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


}
