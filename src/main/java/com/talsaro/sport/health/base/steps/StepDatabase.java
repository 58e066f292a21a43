/*
 * Stores step records in SQLite, with one table per user named "step" plus the absolute uid. Rows
 * hold time in seconds, while the public query methods take millisecond bounds and divide them by
 * 1000. importRecords bulk-loads JSON records. queryRecords, queryTimeRange and the sum methods
 * read ranges back from the current user's table. The database handle passed to the lifecycle
 * callbacks is kept in fields, so ensureTable can run while the database is being created.
 */
package com.talsaro.sport.health.base.steps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepDatabase extends SQLiteOpenHelper {
	private final String tag = getClass().getSimpleName();

	/**
	 * volatile together with the double-checked lock in getInstance ensures one instance is built
	 * and published fully.
	 */
	private static volatile StepDatabase sInstance = null;

	private String timeColumn = "time";
	private String stepColumn = "step";
	private String distanceColumn = "distance";
	private String caloricColumn = "caloric";
	private String dayColumn = "day";

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private StepDatabase() {
		super(AppContext.getContext(), "step", null, 1);
		// Opens the database at once, which runs onCreate on first use, and turns on write-ahead
		// logging.
		getWritableDatabase().enableWriteAheadLogging();
	}

	public static StepDatabase getInstance(Context context) {
		if (sInstance == null) {
			synchronized (StepDatabase.class) {
				if (sInstance == null) {
					sInstance = new StepDatabase();
				}
			}
		}
		return sInstance;
	}

	public static class TimeRange {
		public final long startTime, endTime;

		TimeRange(long startTime, long endTime) {
			super();
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	/**
	 * Column 0 holds max and column 1 holds min; stored seconds are scaled to milliseconds. For
	 * example, rows at 1000 and 5000 seconds give (1,000,000, 5,000,000). A missing table or any
	 * error gives (0, 0).
	 */
	public TimeRange queryTimeRange() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		TimeRange range = null;
		try {
			if (db != null) {
				cursor = db.rawQuery(
						"select " + "max(" + timeColumn + ")" + ", " + "min(" + timeColumn + ")" + " from "
								+ currentTableName(), null);
				if (cursor.moveToFirst()) {
					long startTime = cursor.getLong(1);
					long endTime = cursor.getLong(0);
					range = new TimeRange(startTime * 1000, endTime * 1000);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return range == null ? new TimeRange(0, 0) : range;
	}


	/**
	 * Stays null until onCreate, onUpgrade or onDowngrade hands over the database being opened.
	 */
	private SQLiteDatabase writableDb = null;

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		writableDb = sqLiteDatabase;
		readableDb = sqLiteDatabase;
		ensureTable();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		if (writableDb == null) {
			return super.getWritableDatabase();
		}
		return writableDb;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		if (readableDb == null) {
			return super.getReadableDatabase();
		}
		return readableDb;
	}

	/**
	 * For example, uid 42 gives table "step42". The cached name list is not updated after a
	 * create, so later calls run CREATE TABLE IF NOT EXISTS again, which has no effect once the
	 * table exists.
	 */
	public String ensureTable() {
		String tableName = "step" + Math.abs(AccountHelper.getUid());
		loadTableNames();
		if (!tableNames.contains(tableName)) {
			String sql = ("CREATE TABLE IF NOT EXISTS " + tableName + " ( ")+timeColumn+" INTEGER NOT NULL DEFAULT 0, "
							+ stepColumn + " INTEGER NOT NULL DEFAULT 0, "
							+ distanceColumn + " INTEGER, " + caloricColumn + " INTERGER, "
							+ dayColumn 	+ " TEXT );";
			getWritableDatabase().execSQL(sql);
		}
		return tableName;
	}

	private List<String> tableNames = new ArrayList<String>();
	/**
	 * Loads only while the list is empty; a failed query leaves it empty, so the next call
	 * retries.
	 */
	private void loadTableNames() {
		if (tableNames.size() == 0) {
			Cursor cursor = null;
		try {
			cursor = getReadableDatabase()
					.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table';",null);
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				tableNames.add(name);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		}
	}

	public void importRecords(JSONArray stepArray,boolean clearData) {
		// A null or empty array returns before any clearing, so existing rows survive.
		if (stepArray==null || stepArray.length() == 0) return;
		int counts = stepArray.length();
		SQLiteDatabase db = getWritableDatabase();
		// The delete runs in its own transaction, which is committed even when the delete failed
		// and was logged.
		if (clearData){
			try {
				String tableName = ensureTable();
				db.beginTransaction();
				try{
					db.execSQL("delete from  " + tableName);
				}catch (Throwable e){
					e.printStackTrace();
					LogHelper.error(tag,"delete table error : "+e.getMessage());
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// All inserts share one transaction. A failing insert is logged and skipped. An element
		// that is not an object throws outside the inner catch, so setTransactionSuccessful is
		// skipped and the whole batch rolls back.
		try {
			db.beginTransaction();
			for (int index = 0; index != counts; ++index) {
				JSONObject obj = stepArray.optJSONObject(index);
				ContentValues values = new ContentValues();
				// "time" must already be in seconds to match the queries' division by 1000; a
				// missing value is stored as 0.
				long time = obj.optLong("time",0);
				values.put(timeColumn, time);
				values.put(dayColumn,obj.optString("the_day"));
				values.put(caloricColumn,obj.optInt("caloric"));
				values.put(distanceColumn,obj.optDouble("distance"));
				values.put(stepColumn,obj.optInt("step"));
				try {
					db.insert(currentTableName(), null, values);
				}catch (Throwable e){
					e.printStackTrace();
					LogHelper.error(tag,"insert error : "+e.getMessage());
				}

			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	private String currentTableName(){
		return "step"+Math.abs(AccountHelper.getUid());
	}

	/**
	 * The table is ensured first. Bounds are converted to seconds and form a half-open range,
	 * sorted by time. Returned times stay in seconds, and an error mid-read returns the rows read
	 * so far.
	 */
	public List<GroupRunStep> queryRecords(long start, long end) {
		ensureTable();
		SQLiteDatabase db = getReadableDatabase();
		List<GroupRunStep> result = new ArrayList<GroupRunStep>();
		Cursor c = null;
		try {
			if (db != null) {
				c = db.rawQuery("select * from " + currentTableName() + " where " + timeColumn + " >= ? and " + timeColumn + " < ? order by " + timeColumn + " ;",
						new String[]{Long.toString(start / 1000), Long.toString(end / 1000)});

				while (c.moveToNext()) {
					GroupRunStep temp = new GroupRunStep();
					temp.setTime(c.getLong(c.getColumnIndex(timeColumn)));
					temp.setDistance(c.getDouble(c.getColumnIndex(distanceColumn)));
					temp.setCaloric(c.getInt(c.getColumnIndex(caloricColumn)));
					temp.setDay(c.getString(c.getColumnIndex(dayColumn)));
					temp.setStep(c.getInt(c.getColumnIndex(stepColumn)));
					result.add(temp);
				}
			}
		} catch (Exception e) {
			LogHelper.info(tag,e.toString());
		}finally {
			if (c != null){
				c.close();
			}
		}
		return result;
	}

	private SQLiteDatabase readableDb = null;

	@Override
	public void onDowngrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		writableDb = sqLiteDatabase;
		readableDb = sqLiteDatabase;
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		writableDb = sqLiteDatabase;
		readableDb = sqLiteDatabase;
	}

	SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 用户日历相关信息统计(天)
	 */
	public int sumStepsOfDay(long ts) {
		// For a day starting at D milliseconds, this sums rows with D/1000 <= time < D/1000 +
		// 86400.
		long zeroTime = DateUtil.getDayStart(ts);
		return sumSteps(zeroTime, zeroTime + 86400000L);
	}

	/**
	 * 用户日历相关信息统计(月)
	 */
	public int sumStepsOfPeriod(long ts) {
		// For example, for a 30-day month the end is start + 2,592,000,000 ms.
		long zeroTime = DateUtil.getMonthStart(ts);
		int dayInmonth = DateUtil.getDaysInMonth(DateUtil.getYear(ts), DateUtil.getMonth(ts));
		return sumSteps(zeroTime, zeroTime + 86400000L * dayInmonth);
	}

	/**
	 * 统计某个时间段步数
	 */
	public int sumSteps(long start, long end) {
		// Bounds are concatenated as seconds. For example, start 1,000,000 and end 87,400,000
		// match time >= 1000 and < 87400. Any error returns 0.
		int result = 0;
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				c = db.rawQuery("select sum( " + stepColumn + " )  from " + currentTableName() + " where " + timeColumn + " >= "
						+ start / 1000 + " and " + timeColumn + " < "
						+ end / 1000, null);
				if (c != null && c.moveToFirst()) {
					result = c.getInt(0);
				}
			}
		} catch (Throwable t) {

		} finally {
			if (c != null){
				c.close();
			}
		}
		return result;
	}
}
