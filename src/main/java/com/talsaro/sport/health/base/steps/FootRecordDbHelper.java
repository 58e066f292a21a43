/*
 * Stores walking segments in a SQLite database with one table per user and day, and turns a stream
 * of step counts into saved segments. accumulateStep adds incoming steps to a pending counter.
 * When the threshold is reached, a save is requested or the day changes, flushSection writes
 * currentRecord through saveFootRecord into the right day's table. Upload code calls
 * getWaitUploadRecords to gather status 0 rows from the last uploaded day through today, then
 * markRecordsPushed and markStepPushed to record the result. One shared instance holds the pending
 * counter, the last end time and a single cached database handle.
 */
package com.talsaro.sport.health.base.steps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.run.info.ActivityType;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.data.StepMetrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FootRecordDbHelper extends SQLiteOpenHelper {
	private static FootRecordDbHelper instance      = null;
	private static Object             lock          = new Object();

	/**
	 * Type given to every flushed segment; the constructor switches it to stillHardwareStep when
	 * the hardware step feature is available and enabled.
	 */
	private static ActivityType       defaultFootType = ActivityType.still;
	private static final SimpleDateFormat dayFormat    = new SimpleDateFormat("yyyyMMdd");
	private final String  tag = "DeamonFootDBHelper";
	/**
	 * Once either handle is opened, both point to the same database object; see onOpen and the
	 * overridden getters.
	 */
	private SQLiteDatabase cachedWritableDb = null;
	private SQLiteDatabase cachedReadableDb   = null;
	/**
	 * Cache of table names from sqlite_master, filled by loadTableNames and extended by
	 * getOrCreateTable.
	 */
	private List<String>  tableNames = null;
	/**
	 * Steps accepted by accumulateStep but not yet written; reset to 0 after each flush.
	 */
	private AtomicInteger pendingStep = new AtomicInteger(0);
	private boolean saveRequested = false;

	/**
	 * Today's table name and the start of its day in millis, both refreshed by getTodayTableName.
	 */
	private String todayTableName = null;
	private long   todayBeginMillis = 0;
	/**
	 * Pending step count at which accumulateStep writes a segment.
	 */
	private int stepThreshold = StepMetrics.getInstance().getStepSectionCount();

	private FootRecord currentRecord; // 表示用户最新的行走记录段
	/**
	 * End time in millis of the last accepted batch. It is restored from today's table at start
	 * and used to reject batches that go back in time.
	 */
	private long lastEndMillis = 0;

	private FootRecordDbHelper(Context context) {

		// Version 8. Tables are created lazily per day, so onCreate does nothing.
		super(context,"deamon_foot_record_nokia", null, 8);
		getWritableDatabase().enableWriteAheadLogging();
		currentRecord = new FootRecord();
		currentRecord.setFootType(defaultFootType);
		// Start time in seconds; it is reset to the first batch's start whenever no steps are
		// pending.
		currentRecord.setStartTime(System.currentTimeMillis() / 1000);
		lastEndMillis = getLastEndTime();
		if (StepManager.getInstance().isAvailable() && StepManager.getInstance().isFeatureEnabled()){
			FootRecordDbHelper.setDefaultFootType(ActivityType.stillHardwareStep);
			LogHelper.error(tag, "user hardwarestep");
		}
	}

	public static void setDefaultFootType(ActivityType footType) {
		defaultFootType = footType;
	}

	public static FootRecordDbHelper getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FootRecordDbHelper(AppContext.getContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Caching the opened database here makes both getters return this same handle afterwards.
		cachedWritableDb = db;
		cachedReadableDb = db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase(){
		if (cachedWritableDb == null) {
            cachedWritableDb = super.getWritableDatabase();
            cachedReadableDb =cachedWritableDb;
        }

		return cachedWritableDb;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		if (cachedReadableDb == null) {
			cachedReadableDb = super.getReadableDatabase();
            cachedWritableDb = cachedReadableDb;
		}

		return cachedReadableDb;
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	private synchronized void loadTableNames() {
		// Reads sqlite_master only while the cache is empty. On a query error the cache stays
		// empty and the next call tries again.
		if (tableNames == null)
			tableNames = new ArrayList<String>();

		if (tableNames.size() == 0) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				String libraySql = "SELECT name FROM sqlite_master WHERE type = 'table';";

				cursor = db.rawQuery(libraySql, null);
				String name = null;
				while (cursor != null && cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("name"));
					tableNames.add(name);
				}
			} catch (Throwable e) {
				LogHelper.error(tag, e.getMessage() == null ? " null " : e.getMessage());
			} finally{
				if(cursor != null)
					cursor.close();
			}


		}
	}
	
	public String getOrCreateTable(Date date){
		
		String dateStr = dayFormat.format(date);
		loadTableNames();
		
		// Names embed the absolute user id and the day; for example, uid 42 gives
		// _42deamon_foot_info_ followed by yyyyMMdd.
		String tableName="_"+Math.abs(AccountHelper.getUid())+"deamon_foot_info_" + dateStr;
		String createSql = "CREATE TABLE IF NOT EXISTS " + tableName
				+ " ( start_time INTEGER, status INTERGER NOT NULL DEFAULT 0 , end_time INTERGER,"
				+ " foot_type STRING, calorie INTERGER,measure INTERGER,run_id INTEGER)";
		
		try {
			// Errors from CREATE are swallowed. The name is returned either way and joins the
			// cache only after a successful CREATE.
			if (!tableNames.contains(tableName)) {
				getWritableDatabase().execSQL(createSql);
				tableNames.add(tableName);
			} 
		} catch (Throwable e) {
		}
		return tableName;
	}
	
	/**
	 * Builds the same name as getOrCreateTable without creating the table or touching the cache.
	 */
	public String getTableName(Date date){
		String dateStr = dayFormat.format(date);
		String tableName="_"+Math.abs(AccountHelper.getUid())+"deamon_foot_info_" + dateStr;
		return tableName;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops only tables whose name contains collect; the daily step tables are
		// kept.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table';", null);

		String table;
		while (cursor.moveToNext()) {
			table = cursor.getString(cursor.getColumnIndex("name"));
			if (table.equalsIgnoreCase("android_metadata")) {
				continue;
			}
			if(table.indexOf("collect") != -1){
				String dropTableSql = "DROP TABLE IF EXISTS " + table;
				db.execSQL(dropTableSql);
			}
		}
		cursor.close();
		onCreate(db);
	}
	
	public void resetPendingStep(){
		pendingStep.set(0);
	}
	
	public void insertRecord(FootRecord footObject){
		// Rows go into the table of the day the record ends; the seconds are turned into millis
		// for the Date.
		String tableName = getOrCreateTable(new Date(footObject.getEndTime()*1000));
		ContentValues values = new ContentValues();
		values.put("start_time", footObject.getStartTime());
		values.put("end_time", footObject.getEndTime());
		values.put("measure", footObject.getSteps());
		values.put("foot_type", footObject.getFootType().toString());
		values.put("status", footObject.getStatus());
		values.put("run_id",footObject.getRunId());
		
		getWritableDatabase().insert(tableName, null, values);
	}
	
	/**
	 * Takes millis, but rows are matched in seconds and must lie fully inside the range. Only the
	 * day table of startTime is searched.
	 */
	public int getStepsBetween(long startTime,long endTime){
		int steps = 0;
		
		String tableName = getOrCreateTable(new Date(startTime));
		String timeSelect = "start_time>="+startTime/1000 +" and end_time <= "+endTime/1000;
		
		String querySql = "select sum(measure ) as steps from "+
		tableName + " where " + timeSelect;
		Cursor cursor = null;
		
		try {
			cursor = getReadableDatabase().rawQuery(querySql, null);
			if(cursor != null){
				cursor.moveToFirst();
				steps = cursor.getInt(cursor.getColumnIndex("steps"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return steps;
	}

	/**
	 * Reads today's table without creating it, so a missing table makes the query throw and leaves
	 * the result at 0. checkAdd rows are skipped.
	 */
	public long getLastEndTime() {
		String tableName = getTableName(new Date());
		String querySql = "select Max( end_time ) as end_time from "+
				tableName + " where foot_type != '" + ActivityType.checkAdd.toString() + "'";
		Cursor cursor = null;
		long lastTimeMillis = 0L;
		try {
			cursor = getReadableDatabase().rawQuery(querySql, null);
			if(cursor.moveToFirst()){
				lastTimeMillis = cursor.getLong(cursor.getColumnIndex("end_time"));
				// Stored values are seconds, while callers work in millis.
				lastTimeMillis *=1000;
			}
		} catch (Throwable e) {
		} finally{
			if(cursor != null)
				cursor.close();
		}

		long todayStart = DateUtil.getDayStart(System.currentTimeMillis());
		// A stored end later than now is clamped to today's start.
		if (lastTimeMillis > System.currentTimeMillis()) {
			lastTimeMillis = todayStart;
		}

		LogHelper.error(tag,"lastTimeMillis : "+lastTimeMillis);
		return lastTimeMillis;
	}
	
	private String getTodayTableName(){
		long now = System.currentTimeMillis();
		// Refreshes once 24 hours have passed since the cached day start.
		if(todayTableName == null || now - todayBeginMillis >= 24 * 3600 * 1000){
			todayTableName = getOrCreateTable(new Date());
			todayBeginMillis = DateUtil.getDayStart(now);
		}
		return todayTableName;
	}
	
	public void saveFootRecord(FootRecord record){
		String tableName = getTodayTableName();
		if (0 == todayBeginMillis) {
			todayBeginMillis = DateUtil.getDayStart(System.currentTimeMillis());
		}
		long todayBeginSecond = todayBeginMillis / 1000;
		// A segment ending before today goes to its own day's table. One that starts before today
		// and ends today is moved to start at today's beginning with the same length, so 23:58 to
		// 00:03 becomes 00:00 to 00:05.
		if((record.getEndTime()) < todayBeginSecond){
			tableName = getOrCreateTable(new Date(record.getEndTime()*1000));
			LogHelper.error(tag, "add pre day step,table name:" +tableName);
		} else if (record.getStartTime() < todayBeginSecond) {
			long duration = record.getEndTime() - record.getStartTime();
			record.setStartTime(todayBeginSecond);
			record.setEndTime(todayBeginSecond + duration);
		}

		// 若是uid为  -1   则重新加载uid存至数据库
		if (tableName.startsWith("_1deamon_foot") || AccountHelper.getUid() == -1) {
			AccountHelper.getAccount().reloadId();
			DebugLog.error("hqs", "saveFootObject uid为-1时 采取重新加载的策略 uid : " + AccountHelper.getUid());
			tableName = getOrCreateTable(new Date());
		}
		// status and calorie are not written, so the row takes status 0 from the column default
		// and counts as waiting for upload.
		ContentValues values = new ContentValues();
		values.put("start_time", record.getStartTime());
		values.put("end_time", record.getEndTime());
		values.put("measure", record.getSteps());
		values.put("foot_type", record.getFootType().toString());
		values.put("run_id",record.getRunId());
		try {
			getWritableDatabase().insert(tableName, null, values);
		} catch (Throwable e) {
			LogHelper.error(tag + " ", "saveFootObject error ", e);
		}
	}

	/**
	 * Check rows are stamped status 1, so the upload query skips them, and getLastEndTime ignores
	 * them. Zero or negative steps are dropped.
	 */
	public void addCheckStep(int step, long timeMillis) {
		step = Math.max(step, 0);
		
		if(step > 0){
			LogHelper.error(tag+" ", "addDeamonStep step : " + step);
			FootRecord record = new FootRecord();
			long timeSecond = timeMillis / 1000;
			record.setStartTime(timeSecond);
			record.setEndTime(timeSecond);
			record.setFootType(ActivityType.checkAdd);
			record.setStatus(1);
			record.setSteps(step);
			insertRecord(record);
		}
	}

	/**
	 * Run rows keep status 0, so they are picked up for upload.
	 */
	public void addRunStep(int step, long startTimeMillis, long endTimeMillis) {
		step = Math.max(step, 0);

		if (step > 0) {
			LogHelper.error(tag + " ", "addRunStep step : " + step);
			FootRecord record = new FootRecord();
			record.setStartTime(startTimeMillis / 1000);
			record.setEndTime(endTimeMillis / 1000);
			record.setFootType(ActivityType.run);
			record.setStatus(0);
			record.setSteps(step);
			insertRecord(record);
		}
	}

	// 返回 false：数据被拒绝或累计步数为 0
	public boolean accumulateStep(int step, long startTimeMillis, long endTimeMillis) {

		// 数据出现穿越
		if (startTimeMillis < lastEndMillis && DateUtil.isSameDay(endTimeMillis, lastEndMillis)) {
			// A batch starting before the last accepted end on that same day is rejected, leaving
			// all state unchanged.
			LogHelper.error(tag, "st < lastSt: st:" + startTimeMillis +
					", et:" + endTimeMillis + ", lastSt:" + this.lastEndMillis + ", step:" + step);
			return false;
		}

		// 存在步数 亦存在段，且存在跨天，则保存上一天的数据
		if (pendingStep.get() > 0 && DateUtil.getDayStart(lastEndMillis)!= DateUtil.getDayStart(endTimeMillis)) {
			// On a day change with steps pending, those steps are flushed first with the old end
			// time, so they land in the previous day's table.
			LogHelper.error(tag, "saveSection ");
			flushSection(lastEndMillis);
		}

		step = Math.max(step, 0);
		lastEndMillis = endTimeMillis;
		// The first batch of a new segment sets the segment's start time, in seconds.
		if (pendingStep.get() == 0 && currentRecord != null)
			currentRecord.setStartTime(startTimeMillis/1000);
		LogHelper.error(tag, "pre step:" + pendingStep.get() + "; add step:" + step +
				" , current_step : " + (pendingStep.get() + step) + " , bSaveStep : " + saveRequested
				+ " , etMillis : " + endTimeMillis + " , lastEndTimeMillis : " + lastEndMillis);
		pendingStep.addAndGet(step);
		// If the total is still 0 after adding, the method returns false and clears any save
		// request.
		if (0 == pendingStep.get()) {
			saveRequested = false;
			return false;
		}
		// With a threshold of 100, for example, 95 pending plus 10 new makes 105, which writes one
		// segment of 105 steps.
		if(pendingStep.get() >= stepThreshold || saveRequested){
			flushSection(lastEndMillis);
			saveRequested = false;
		}
		return true;
	}

	private void flushSection(long endTimeMs){
		// Nothing is written when no steps are pending.
		if (pendingStep.get() == 0) {
			return ;
		}
		ActivityType footType = defaultFootType;
		currentRecord.setEndTime(endTimeMs / 1000);
		currentRecord.setSteps(pendingStep.get());
		currentRecord.setFootType(footType);
		LogHelper.error(tag,"new footobject st:"+currentRecord.getStartTime() + " , et : "+endTimeMs/1000+ " ,step : "+pendingStep.get()+" , footType : "+footType);
		// currentRecord is reused for the next segment, and saveFootRecord may shift its times in
		// place.
		saveFootRecord(currentRecord);
		resetPendingStep();
	}
	/**
	 * @return 待上传的数据
	 */
	public LinkedList<FootRecord> getWaitUploadRecords() {

		// Called for its side effect of setting todayBeginMillis, which markStepPushed later
		// stores.
		getTodayTableName();
		
		LinkedList<FootRecord> records = new LinkedList<FootRecord>();
        long todayBeginTsMs = DateUtil.getDayStart(System.currentTimeMillis());
    
        // Defaults to today's start, so without a stored value only today's table is read.
        long lastUploadDayBeginTsMs = DataSyncManager.getPrefStore().getLong("user_last_upload_step_db_day_ts",todayBeginTsMs);
        
		DebugLog.error("hqs", "getWaitUploadData -> todayBeginTS : " + todayBeginTsMs + " lastUploadDayBeginTsMs : " + lastUploadDayBeginTsMs);
        
        // Steps one day at a time from the last uploaded day through today inclusive. A missing
        // table only logs an error in loadRecordsFromTable.
        for (long tempTs = lastUploadDayBeginTsMs; tempTs <= todayBeginTsMs; tempTs += 86400000L) {
        	String tempTableName = getTableName(new Date(tempTs));
			Log.e(tag, "getWaitUploadData waitupload data table name :" + tempTableName);
			loadRecordsFromTable(tempTableName , records);
        }
        
        return records;
	}
	/**
	 * 标记步数推送成功的操作
	 */
	public void markStepPushed(){
		// Stores the cached day start, so the next scan begins at that day again; rows there that
		// were already pushed are skipped by status.
		DataSyncManager.getPrefStore().putLong("user_last_upload_step_db_day_ts", todayBeginMillis);
		LogHelper.error(tag, "sign step push success:" + todayBeginMillis);
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public void loadRecordsFromTable(String tableName, LinkedList<FootRecord> list) {
		StringBuilder sql = new StringBuilder();

		// rowid is selected so that markRecordsPushed can update each row later. Only status 0
		// rows with steps are returned.
		sql.append("select rowid,* from ").append(tableName)
				.append(" where status = 0 and measure > 0").append(" ;");

		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql.toString(), null);
			if (cursor != null)
				readRecords(cursor, tableName, list);
		} catch (Throwable e) {
			e.printStackTrace();
			LogHelper.error(tag, "getDeamonFootObjectsNoMerge : " + e.getLocalizedMessage());
		} finally{
			if(cursor != null)
				cursor.close();
		}
	}
	
	public void markRecordsPushed(List<FootRecord> records, long runnerId){
		ContentValues values = new ContentValues();
		values.put("status", 1);
		values.put("run_id", runnerId);
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			// All updates share one transaction, so an exception before setTransactionSuccessful
			// rolls back every row.
			db.beginTransaction();
			try {
			
			String whereClause = null;
			for( FootRecord record : records){
				whereClause = StringUtils.concat("rowid =", record.getRowId());
				// Records without a table name fall back to the table of their end day.
				if(record.tableName !=null)
					db.update(record.tableName,values, whereClause, null);
				else {
					String tableName = getTableName(new Date(record.getEndTime() * 1000));
					db.update(tableName, values, whereClause, null);
				}
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogHelper.error(tag, "updateDeamonsPushed runnerId : " + runnerId,e);
		}
	}
	
	public int getDaySteps(long timeMillis){
		int steps = 0;
		
		Cursor cursor = null;
		try {
			// Creates the table if needed. The sum counts every row, including check rows and
			// pushed ones, and an error returns -1.
			String tableName = getOrCreateTable(new Date(timeMillis));
			String sql = "select sum( measure ) as steps from " + tableName + " ;";

			cursor = getReadableDatabase().rawQuery(sql, null);

			if (cursor != null) {
				cursor.moveToFirst();
				steps = cursor.getInt(cursor.getColumnIndex("steps"));
			}

		} catch (Throwable e) {
			LogHelper.error(tag, "get Day Steps:" + (e.getMessage() ==null?"null":e.getMessage()));
			steps = -1;
		} finally{
			if(cursor != null)
				cursor.close();
		}
		return steps;
	}
	
	private void readRecords(Cursor cursor, String tableName, LinkedList<FootRecord> list) {
		while (cursor.moveToNext()) {
			FootRecord record = new FootRecord();
			long measure = cursor.getLong(cursor.getColumnIndex("measure"));
			// calorie is read as a long and widened to float.
			float calorie = cursor.getLong(cursor.getColumnIndex("calorie"));
			record.setCalorie(calorie);
			record.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
			record.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
			// An unknown foot_type string makes valueOf throw, which ends reading; records already
			// added stay in the list.
			record.setFootType(ActivityType.valueOf(cursor.getString(cursor.getColumnIndex("foot_type"))));
			
			record.setSteps(measure);
			record.setRunId(cursor.getInt(cursor.getColumnIndex("run_id")));
			record.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			// The table name is kept so that markRecordsPushed updates the row where it was read.
			record.setRowId(cursor.getInt(cursor.getColumnIndex("rowid")));
			record.tableName = tableName;
			list.add(record);
		}
	}

	/**
	 * Writes pending steps at once, whatever the threshold; nothing is written when none are
	 * pending.
	 */
	public void forceSaveSection() {
		saveRequested = true;
		flushSection(lastEndMillis);
		saveRequested = false;
	}


}
