/*
 * Stores run records, their extra details and their GPS track points in one shared SQLite
 * database, reached through the lazily built instance from getInstance. Tables are split per
 * account: tableName builds a run table and an extra-info table for each account id, plus one GPS
 * point table per run. Each call reads the current account id again, so reads and writes follow
 * whichever account is active at that moment. Writers copy a RunRecord into RemoteRecord and
 * TrackExtra through fillRecordValues and pass them to the table helper classes; readers build SQL
 * text, run it, and map rows back through readRecord or readRemoteRecord. GPS points can be
 * buffered per run in memory and written in batches, and many methods catch Throwable and fall
 * back to an empty or default result.
 */
package com.talsaro.sport.health.base.geo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外的dbhelper
 */

public class RunnerDbHelper extends SQLiteOpenHelper {

    /**
     * Log tag used only by updateRecordStats.
     */
    private static final String M_TAG = "RunnerDBHelperV2";
    /**
     * Buffered GPS points keyed by run localId; filled by addGpsPoint and emptied by addGpsPoint
     * or flushGpsPoints.
     */
    private Map<Long,List<TrackPoint>> pendingGpsPoints = new HashMap<>();
    /**
     * Buffer size at which addGpsPoint writes a run's points. With 10, the tenth buffered point
     * triggers the write.
     */
    private static int batchSize = 10;
    public RunnerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        // The database file is opened lazily by SQLiteOpenHelper, so the getWritableDatabase call
        // on the next line is what opens it. That call also runs onCreate, onUpgrade or
        // onDowngrade as the stored version requires.
        super(context, name, factory, version);
        // Write-ahead logging lets reads on getReadableDatabase run while a write is in progress
        // on the same file.
        getWritableDatabase().enableWriteAheadLogging();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With no valid account id, no table is created here. Other methods such as queryRecords
        // create the tables later on demand.
        if (AccountHelper.getUid() < 0) {
            return;
        }
        // Only the run table is created here. The extra-info and GPS tables are made by
        // queryRecords and replaceRecord, or by the helper classes.
        String tableName = "local_remote_" + AccountHelper.getUid();
        LocalRemoteTable.createTable(tableName, db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change upward just re-runs onCreate, so existing tables and their rows are
        // kept.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int paramInt1, int paramInt2) {
        // A downgrade drops the current account's tables and rebuilds the run table, so that
        // account's stored runs are lost.
        dropUserTables(db);
        onCreate(db);
    }

    /**
     * Drops only the current account's tables. The run table is read first because its local_id
     * values name the per-run GPS tables, so it has to be dropped last.
     */
    private void dropUserTables(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            long uid = AccountHelper.getUid();
            String sql = "select " + "local_id" + " from " + tableName("local_remote_",
                    uid, 0);
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long localId = cursor.getLong(cursor.getColumnIndex("local_id"));
                    // Each run has its own GPS table, for example "gps_point_42_7" for account 42
                    // and run 7.
                    String tableName = tableName("gps_point_", uid, localId);
                    GpsPointTable.dropTable(tableName, db);
                }
            }
            String tableName = tableName("local_recode_info_ex_", uid, 0);
            TrackExtraTable.dropTable(tableName, db);
            tableName = tableName("local_remote_", uid, 0);
            LocalRemoteTable.dropTable(tableName, db);
        } catch (Throwable tr) {
            // A failure part way leaves any tables not yet dropped in place; the error is only
            // printed.
            tr.printStackTrace();
        } finally {
            // The cursor is closed even when a drop throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * A uid of -1 is stored under 0. Only the two GPS prefixes use localId, so ("gps_point_",
     * 42, 7) gives "gps_point_42_7", and ("local_remote_", -1, 7) gives "local_remote_0".
     */
    private String tableName(String prefix, long uid, long localId) {
        if (uid == -1) {
            uid = 0;
        }
        if ("gps_point_".equalsIgnoreCase(prefix) || "gps_point_cloud_track_".equalsIgnoreCase(prefix)) {
            return prefix + uid + "_" + localId;
        }
        return prefix + uid;
    }

    public void updateRecordStats(long localId, long dataStatus, long remoteStatus,
                                  long uploadStatus) {
        // Non-positive ids are treated as no run and ignored.
        if (localId <= 0) {
            return;
        }
        try {
            long uid = AccountHelper.getUid();
            // The localId argument does not change the run table name; only the account id does.
            String tableName = tableName("local_remote_", uid, localId);
            SQLiteDatabase db = getWritableDatabase();
            LocalRemoteTable.updateRunStatus(tableName, db, localId, dataStatus, remoteStatus, uploadStatus);
        } catch (Throwable tr) {
            // Errors are logged and not rethrown, so the caller gets no sign of failure.
            LogHelper.error(M_TAG, tr.getMessage() == null ? " null " : tr.getMessage());
        }
    }

    /**
     * Synchronized so that two batch writes through this instance do not interleave their
     * transactions. Unlike most methods here, the table name uses the uid argument, not the
     * current account.
     */
    public synchronized void insertRecords(List<RunRecord> records, long uid) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // All updates share one transaction, so the batch is applied together or not at all.
            db.beginTransaction();
            try {
                for (RunRecord record : records) {
                    // Each record's row gets data status 2, its cost time, its status, and its
                    // distance cut to a whole number, so 1234.9 is stored as 1234.
                    LocalRemoteTable.updateRunDetail(tableName("local_remote_", uid, record.localId
                    ), db, record.localId, 2L, record.getCostTime(), (long) record.getDistance(),
                            record.getStatus(), record);
                }
                // Marked successful only after every record is written; if any update throws,
                // endTransaction rolls the whole batch back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets only the data status column of one run row. There is no catch here, so a database error
     * reaches the caller.
     */
    public void updateRecordStatus(long localId, long status) {
        if (localId <= 0) {
            return;
        }
        long uid = AccountHelper.getUid();
        String tableName = tableName("local_remote_", uid, localId);
        SQLiteDatabase db = getWritableDatabase();
        LocalRemoteTable.updateDataStatus(tableName, db, localId, status);
    }

    /**
     * localId only gates entry and must be positive. The table names come from the account id read
     * into uid, because tableName ignores its third argument for these prefixes.
     */
    public void saveRecord(long localId, RunRecord record) {
        if (localId <= 0 || record == null) {
            return;
        }
        long uid = AccountHelper.getUid();
        // fillRecordValues fills both the run row and the extra-info row from the same record.
        SQLiteDatabase db = getWritableDatabase();
        // record info
        RemoteRecord remoteRecord = new RemoteRecord();
        TrackExtra extra = new TrackExtra();
        fillRecordValues(record, remoteRecord, extra);

        String tableName = tableName("local_recode_info_ex_", uid, localId);
        try {
            // The extra-info update and the run-row update are grouped in one transaction.
            db.beginTransaction();
            try {
                TrackExtraTable.updateExtra(tableName, db, extra);
                LocalRemoteTable.updateRun(tableName("local_remote_", uid, 0), db,
                        remoteRecord);
            } catch (Throwable ignored) {
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The localId gate and the table choice work the same way as in saveRecord.
     */
    public void saveRecordExtra(long localId, RunRecord record) {

        if (localId <= 0 || record == null) {
            return;
        }
        long uid = AccountHelper.getUid();

        // record info
        String tableName = tableName("local_recode_info_ex_", uid, localId);
        TrackExtra extra = new TrackExtra();
        // A null RemoteRecord makes fillRecordValues fill only the extra info: localId, expand and
        // the feeling text as intro.
        fillRecordValues(record, null, extra);
        TrackExtraTable.saveExtra(tableName, getWritableDatabase(), extra);
    }

    /**
     * The name follows the current account. For example, uid 42 and localId 7 give
     * "gps_point_42_7".
     */
    public String gpsTableName(long localId) {
        long uid = AccountHelper.getUid();
        String tableName = tableName("gps_point_", uid, localId);
        return tableName;
    }

    /**
     * Writes a single point at once with no buffering; the table name is given by the caller, for
     * example from gpsTableName.
     */
    public void insertGpsPoint(String tableName, TrackPoint gpsPoint) {
        SQLiteDatabase db = getWritableDatabase();
        GpsPointTable.insertPoint(tableName, db, gpsPoint);
    }

    /**
     * Writes the whole list straight away. A null list or a non-positive localId is ignored.
     */
    public void saveGpsPoints(long localId, List<TrackPoint> gpsPoints) {
        if (localId <= 0 || gpsPoints == null) {
            return;
        }
        long uid = AccountHelper.getUid();
        SQLiteDatabase db = getWritableDatabase();
        String tableName = tableName("gps_point_", uid, localId);
        GpsPointTable.insertPointList(tableName, db, gpsPoints, false);
    }

    /**
     * Buffers the point in memory until the run has batchSize points or force is set, then writes
     * them all through saveGpsPoints. For example, with nine points already buffered, adding a
     * tenth writes ten and empties the buffer. The emptied list stays in the map for reuse.
     */
    public void addGpsPoint(long localId, TrackPoint point, boolean force) {
        if (localId <= 0 || point == null) {
            return;
        }

        List<TrackPoint> gpsPoints;
        if(!pendingGpsPoints.containsKey(localId)){
            gpsPoints = new ArrayList<>();
            pendingGpsPoints.put(localId, gpsPoints);
        }else{
            gpsPoints =  pendingGpsPoints.get(localId);
        }
        gpsPoints.add(point);
        // Points still below the batch size exist only in memory, so flushGpsPoints has to be
        // called to store them.
        if (gpsPoints.size() >= batchSize || force) {
            saveGpsPoints(localId, gpsPoints);
            gpsPoints.clear();
        }
    }

    /**
     * Writes whatever is still buffered for the run and removes its entry from the map. A run with
     * no entry is left alone.
     */
    public void flushGpsPoints(long localId){
        if (localId <= 0 ) {
            return;
        }

        List<TrackPoint> gpsPoints;
        if(!pendingGpsPoints.containsKey(localId)){
            return;
        }else{
            gpsPoints =  pendingGpsPoints.get(localId);
        }
        saveGpsPoints(localId, gpsPoints);
        gpsPoints.clear();
        pendingGpsPoints.remove(localId);
    }

    /**
     * Volatile so that a thread that sees a non-null instance also sees a fully built helper.
     */
    private static volatile RunnerDbHelper instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check keeps two threads from both building one. The database file name and schema version 3
     * are fixed here.
     */
    public static RunnerDbHelper getInstance() {
        if (instance == null) {
            synchronized (RunnerDbHelper.class) {
                if (instance == null) {
                    instance = new RunnerDbHelper(AppContext.getApplication(), "runner_v2_nokia.db", null,
                            3);
                }
            }
        }

        return instance;
    }

    /**
     * Inserts a run through saveRun instead of updating it, makes sure the run's GPS table exists,
     * then saves its extra info. Errors are printed, not rethrown.
     */
    public void replaceRecord(RunRecord record) {
        long uid = AccountHelper.getUid();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // record info
            RemoteRecord remoteRecord = new RemoteRecord();
            // A null TrackExtra makes fillRecordValues fill only the run-row fields.
            fillRecordValues(record, remoteRecord, null);

            LocalRemoteTable.saveRun(tableName("local_remote_", uid, 0),
                    db, remoteRecord);
            // Creating the GPS table here lets later point writes and queries for this run find a
            // table.
            GpsPointTable.createTable(tableName("gps_point_", uid, record.localId), db);
            String tableName = tableName("local_recode_info_ex_", uid, record.localId);
            TrackExtra extra = new TrackExtra();
            fillRecordValues(record, null, extra);
            TrackExtraTable.saveExtra(tableName, getWritableDatabase(), extra);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the points first, then the extra info, then the run row, all on one database handle
     * but outside any transaction. A null record or null point list is ignored.
     */
    public void saveRecordWithPoints(RunRecord record, List<TrackPoint> trackPoints) {
        if (record == null || trackPoints == null) {
            return;
        }
        long localId = record.localId;
        long uid = AccountHelper.getUid();
        String gpsTableName = tableName("gps_point_", uid, localId);
        try {
            SQLiteDatabase db = getWritableDatabase();
            GpsPointTable.insertPoints(gpsTableName, db, trackPoints);

            RemoteRecord remoteRecord = new RemoteRecord();
            TrackExtra extra = new TrackExtra();
            fillRecordValues(record, remoteRecord, extra);

            String infoTableName = tableName("local_recode_info_ex_", uid, localId);
            TrackExtraTable.saveExtra(infoTableName, db, extra);

            LocalRemoteTable.saveRun(tableName("local_remote_", uid, 0), db, remoteRecord);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Either target may be null and is then left unfilled, which lets callers fill just one of
     * them.
     */
    private void fillRecordValues(RunRecord record, RemoteRecord remoteRecord,
                                  TrackExtra extra) {
        if (record != null && remoteRecord != null) {
            remoteRecord.remoteId = record.getRunnerId();
            remoteRecord.localId = record.getLocalId();
            remoteRecord.dataStatus = record.getIsup();
            remoteRecord.timestamp = record.getTime();
            remoteRecord.remoteStatus = record.getStatus();
            remoteRecord.gpsType = record.getLocationSdk();
            remoteRecord.sportType = record.getKindId();
            // Distance is cut to a whole number before storage.
            remoteRecord.distance = (long) record.getDistance();
            remoteRecord.costTime = record.getCostTime();
            JSONObject extras = new JSONObject();
            try {
                // The device source is written into the JSON only when it is not empty, while like
                // count and hiking steps are always written. When readRecord reads the JSON back,
                // a missing device source comes back as an empty string.
                if (!TextUtils.isEmpty(record.getDeviceSource())) {
                    extras.put("device_source", record.getDeviceSource());
                }
                extras.put("like_cnt", record.getLikeCnt());
                extras.put("hiking_step", record.getUSteps());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            remoteRecord.extras = extras;
            // An empty order source or order id is not copied, so the RemoteRecord keeps its own
            // default for it.
            if (!TextUtils.isEmpty(record.orderSource)) {
                remoteRecord.orderSource = record.orderSource;
            }
            if (!TextUtils.isEmpty(record.orderId)) {
                remoteRecord.orderId = record.orderId;
            }
        }

        if (record != null && extra != null) {
            extra.localId = record.getLocalId();
            extra.expand = record.getExpand();
            extra.intro = record.getFeeling();
        }
    }


    /**
     * Returns runs whose timeslamp lies between the two bounds, both ends included, keyed by
     * remote id. If the start is not before the end, an empty map comes back without a query.
     */
    public Map<Long, RemoteRecord> queryRecordsInRange(long startTimeSecond, long endTimeSecond) {
        Map<Long, RemoteRecord> records = new HashMap<>();
        if (startTimeSecond < endTimeSecond) {
            long uid = AccountHelper.getUid();
            String remoteTable = tableName("local_remote_", uid, 0);
            StringBuilder sql = new StringBuilder();
            // Rows are sorted newest first. If two rows share a remote id, the older one is put
            // later and replaces the newer one in the map.
            sql.append("select * from  ").append(remoteTable).append(" where ")
                    .append("timeslamp").append(" >= ").append(Long.toString(startTimeSecond)).append(" and ")
                    .append("timeslamp").append(" <= ").append(Long.toString(endTimeSecond))
                    .append(" order by ").append("timeslamp").append(" DESC ;");
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().rawQuery(sql.toString(), null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        RemoteRecord remoteRecord = new RemoteRecord();
                        if (readRemoteRecord(cursor, remoteRecord)) {
                            records.put(remoteRecord.remoteId, remoteRecord);
                        }
                    }
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
                // On error the map keeps whatever rows were read before the failure.
                LogHelper.error("RunDB", "getLocalRemoteData sql : " + sql + " , error : " + tr.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return records;
    }


    /**
     * Updates the extra-info row with the given object as is; there is no catch, so errors reach
     * the caller.
     */
    public void updateRecordInfo(long localId, TrackExtra info) {
        if (localId <= 0) {
            return;
        }
        long uid = AccountHelper.getUid();
        String tableName = tableName("local_recode_info_ex_", uid, localId);
        SQLiteDatabase db = getWritableDatabase();
        TrackExtraTable.updateExtra(tableName, db, info);
    }

    /**
     * Wraps one data status in a list so it can use the general query.
     */
    public List<RunRecord> queryRecordsByStatus(long isUp, long... sportTypes) {
        ArrayList<Long> upLoadStatus = new ArrayList<>();
        upLoadStatus.add(isUp);
        return queryRecords(upLoadStatus, sportTypes);
    }

    /**
     * Joins each run row with its extra-info row, so the results also carry expand. For example,
     * statuses [2, 3] and sport type [1] give "select * from  local_remote_42 join
     * local_recode_info_ex_42 where (data_status = 2 or data_status = 3) and
     * local_recode_info_ex_42.local_id = local_remote_42.local_id and (sport_type = 1) order by
     * timeslamp DESC ;".
     */
    public List<RunRecord> queryRecords(ArrayList<Long> isUp, long... sportTypes) {
        List<RunRecord> records = new ArrayList<>();
        long uid = AccountHelper.getUid();
        String tableName = tableName("local_remote_", uid, 0);
        String tableInfoName = tableName("local_recode_info_ex_", uid, 0);

        // Both tables are created first so that the join does not fail for an account that has no
        // tables yet.
        LocalRemoteTable.createTable(tableName, getWritableDatabase());
        TrackExtraTable.createTable(tableInfoName, getWritableDatabase());
        StringBuilder sql = new StringBuilder();
        sql.append("select * from  ").append(tableName).append(" join ").append(tableInfoName)
                .append(" where (");
        for (Long dataStatus : isUp) {
            sql.append("data_status").append(" = ").append(dataStatus)
                    .append(" or ");
        }
        // Each loop ends every term with " or "; removing the last four characters takes off the
        // final one. This needs at least one status in the list.
        sql.delete(sql.length() - 4, sql.length());
        sql.append(") and ").append(tableInfoName).append(".")
                .append("local_id").append(" = ")
                .append(tableName).append(".").append("local_id")
                .append(" and (");
        for (long sportType : sportTypes) {
            sql.append("sport_type").append(" = ").append(sportType)
                    .append(" or ");
        }
        // Same trimming for the sport types, which also needs at least one value.
        sql.delete(sql.length() - 4, sql.length());
        sql.append(") order by ").append("timeslamp")
                .append(" DESC ;");
        queryRecordsBySql(sql.toString(), records);
        return records;
    }

    /**
     * Reads only the run table, so expand is never filled in the results. Only rows with data
     * status 2, 3 or 7 in the inclusive time range are returned, newest first, and the list is
     * empty when startTime is not before endTime.
     */
    public List<RunRecord> queryRecordsBySportType(long startTime, long endTime,
                                                   long... sportTypes) {
        List<RunRecord> records = new ArrayList<>();
        if (startTime < endTime) {
            long uid = AccountHelper.getUid();
            String tableName = tableName("local_remote_", uid, 0);
            StringBuilder sql = new StringBuilder();
            sql.append("select * from  ").append(tableName).append(" where ")
                    .append("timeslamp").append(" >= ")
                    .append(startTime).append(" and ")
                    .append("timeslamp").append(" <= ")
                    .append(endTime).append(" and ").append(" (")
                    .append("data_status").append(" = ")
                    .append(2L).append(" or ")
                    .append("data_status").append(" = ")
                    .append(3L).append(" or ")
                    .append("data_status").append(" = ")
                    .append(7L).append(")").append(" and ")
                    .append(" (");
            for (long sportType : sportTypes) {
                sql.append("sport_type").append(" = ").append(sportType)
                        .append(" or ");
            }
            // Removes the final " or " added by the loop; at least one sport type is needed.
            sql.delete(sql.length() - 4, sql.length());
            sql.append(")").append(" order by ").append("timeslamp")
                    .append(" DESC ;");
            queryRecordsBySql(sql.toString(), records);
        }
        return records;
    }

    /**
     * Adds one new RunRecord per row to the caller's list. On error the rows already added stay in
     * the list and only a log line is written.
     */
    private void queryRecordsBySql(String sql, List<RunRecord> records) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RunRecord record = new RunRecord();
                    if (readRecord(cursor, record)) {
                        records.add(record);
                    }
                }
            }
        } catch (Throwable tr) {
            LogHelper.error("RunDB", "getRunObjectBySql sql : " + sql + " , error : " + tr.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * SQLite fills the bare columns of "select *, min(x)" from the row holding the min or max. An
     * aggregate always yields one row; with no matching run its min or max is null, and the
     * record is left as is and the result is false.
     */
    public boolean queryEdgeRecord(boolean findMin, long isUp, RunRecord record, long... sportTypes) {
        long uid = AccountHelper.getUid();
        // Filters by both sport type and one data status; the existing doc comment explains the
        // min or max row.
        String tableName = tableName("local_remote_", uid, 0);
        StringBuilder sql = new StringBuilder();
        sql.append("select * ");
        sql.append(" , ");
        if (findMin) {
            sql.append("min( ");
        } else {
            sql.append("max( ");
        }
        sql.append("timeslamp").append(" ) from ").append(tableName)
                .append(" where (");
        for (long sportType : sportTypes) {
            sql.append("sport_type").append(" = ").append(sportType)
                    .append(" or ");
        }
        // Removes the final " or ". The sport terms are in parentheses so that the "and" on data
        // status applies to all of them.
        sql.delete(sql.length() - 4, sql.length());
        sql.append(") and ").append("data_status").append(" = ")
                .append(isUp);
        Cursor cursor = null;
        boolean find = false;
        try {
            cursor = getReadableDatabase().rawQuery(sql.toString(), null);
            // The last column is the min or max value itself. A null there means no row matched,
            // so the record is not filled.
            if (cursor != null && cursor.moveToNext() && !cursor.isNull(cursor.getColumnCount() - 1)) {
                find = readRecord(cursor, record);
            }
            return find;
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return find;
    }

    /**
     * Returns the earliest run when findMin is true, or the latest one otherwise, by sorting and
     * taking one row. Unlike queryEdgeRecord it does not filter by data status.
     */
    public boolean queryLatestRecord(boolean findMin, RunRecord record, long... sportTypes) {
        boolean find = false;
        String order = findMin ? " ASC " : " DESC ";
        long uid = AccountHelper.getUid();
        String tableName = tableName("local_remote_", uid, 0);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from  ").append(tableName).append(" where ");
        for (long sportType : sportTypes) {
            sql.append("sport_type").append(" = ").append(sportType)
                    .append(" or ");
        }
        // The sport-type terms are not in parentheses, which is enough here because they form the
        // whole where clause.
        sql.delete(sql.length() - 4, sql.length());
        sql.append(" order by ").append("timeslamp").append(order)
                .append(" limit 1;");
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToNext()) {
                find = readRecord(cursor, record);
            }
            return find;
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return find;
    }

    // the current account's tables are queried; userId is not read
    public RunRecord findRecordByLocalId(long localId, long userId) {
        // Both tables are matched on the same localId, so a run that has no extra-info row yields
        // no result.
        long uid = AccountHelper.getUid();
        String tableName = tableName("local_remote_", uid, 0);
        String tableInfoName = tableName("local_recode_info_ex_", uid, 0);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from  ").append(tableName).append(" join ").append(tableInfoName)
                .append(" where ").append(tableName).append(".")
                .append("local_id").append(" = ")
                .append(localId).append(" and ").append(tableInfoName).append(".")
                .append("local_id").append(" = ")
                .append(localId);
        Cursor cursor = null;
        RunRecord record = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql.toString(), null);
            // Only the first row is read. The result is null when nothing matches or the query
            // fails.
            if (cursor != null && cursor.moveToFirst()) {
                record = new RunRecord();
                readRecord(cursor, record);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }

    // 根据远程id查询本地id
    public Long findLocalIdByRemoteId(long remoteId) {
        long uid = AccountHelper.getUid();
        String tableName = tableName("local_remote_", uid, 0);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from  ").append(tableName).append(" where ").append(tableName)
                .append(".").append("remote_id").append(" = ")
                .append(remoteId);
        Cursor cursor = null;
        Long localID = -1L;
        try {
            cursor = getReadableDatabase().rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                localID = cursor.getLong(cursor.getColumnIndex("local_id"));
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localID;
    }

    /**
     * Sums today's distance in the device's local time zone. The day runs from midnight to
     * 23:59:59, turned into seconds, so on an ordinary day dayEnd is dayBegin + 86399.
     */
    public double queryTodayDistance(long... sportTypes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayBegin = calendar.getTimeInMillis() / 1000;
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayEnd = calendar.getTimeInMillis() / 1000;
        return sumDistance(true, dayBegin, dayEnd, sportTypes);
    }

    /**
     * Adds up the distance of matching runs in the inclusive range, leaving out rows with data
     * status 6, and returns 0 when beginTime is not before endTime.
     */
    private double sumDistance(boolean needUpload, long beginTime, long endTime,
                               long... sportTypes) {
        double result = 0;
        if (beginTime < endTime) {
            long uid = AccountHelper.getUid();
            String tableName = tableName("local_remote_", uid, 0);
            StringBuilder sql = new StringBuilder();
            sql.append("select sum( ").append("distance")
                    .append(" ) from ").append(tableName).append(" where ")
                    .append("timeslamp").append(" >= ")
                    .append(beginTime).append(" and ")
                    .append("timeslamp").append(" <= ")
                    .append(endTime).append(" and (").append("data_status")
                    .append(" <>  ").append(6L).append(" ) ")
                    .append("  and (");
            for (long sportType : sportTypes) {
                sql.append("sport_type").append(" = ").append(sportType)
                        .append(" or ");
            }
            // Removes the final " or " left by the sport-type loop; at least one sport type is
            // needed.
            sql.delete(sql.length() - 4, sql.length());
            sql.append(") ");
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().rawQuery(sql.toString(), null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The sum is read as an int and widened to double.
                    result = cursor.getInt(0);
                }
            } catch (Throwable tr) {
                LogHelper.error("RunDB", "getLocalDistance sql :  error : " + tr.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Reads only when the account id is positive; otherwise the result is null.
     */
    public List<TrackPoint> queryGpsPoints(long localId, int maxCount) {
        long uid = AccountHelper.getUid();
        if (uid > 0) {
            return queryGpsPointsFromTable("gps_point_", uid, localId, maxCount);
        }
        return null;
    }

    private List<TrackPoint> queryGpsPointsFromTable(String prefix, long uid, long localId,
                                                     int maxCount) {
        String gpsPointTableName = tableName(prefix, uid, localId);
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select * from " + gpsPointTableName, null);
            // maxCount is passed on to GpsPointTable.readPoints. A null result means the table was
            // missing or the query failed.
            return GpsPointTable.readPoints(cursor, maxCount);
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取最后一个点的时间
     *
     * @param localId 跑步的ID
     */
    public long queryLastGpsTime(long localId) {
        long uid = AccountHelper.getUid();
        final String gpsPointTableName = tableName("gps_point_", uid, localId);
        Cursor cursor = null;
        long lastTime = 0;
        try {
            cursor = getReadableDatabase().query(gpsPointTableName, null, null, null, null, null,
                    "time DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                lastTime = cursor.getLong(cursor.getColumnIndex("time"));
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lastTime;
    }

    /**
     * Copies every column the cursor actually has into the record, skipping absent ones. That lets
     * the same reader serve plain run-table queries and joins with the extra-info table. It
     * returns true whenever both arguments are non-null, even if no column matched.
     */
    private boolean readRecord(Cursor cursor, RunRecord outRecord) {
        boolean done = false;
        if (cursor != null && outRecord != null) {
            int index = -1;
            index = cursor.getColumnIndex("distance");
            if (index >= 0) {
                // Distance is stored as a whole number and widened back to double here.
                outRecord.setDistance((double) cursor.getLong(index));
            }
            index = cursor.getColumnIndex("local_id");
            if (index >= 0) {
                outRecord.setLocalId(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("remote_id");
            if (index > 0) {
                outRecord.setRunnerId(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("data_status");
            if (index > 0) {
                outRecord.setIsupLong(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("sport_type");
            if (index >= 0) {
                outRecord.setKindId((long) cursor.getInt(index));
            }
            index = cursor.getColumnIndex("timeslamp");
            if (index >= 0) {
                outRecord.setTime(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("gps_type");
            if (index >= 0) {
                outRecord.setLocationSdk(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("cost_time");
            if (index >= 0) {
                outRecord.setCostTime(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("remote_status");
            if (index >= 0) {
                outRecord.setStatus(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("expand");
            if (index >= 0) {
                outRecord.setExpand(cursor.getString(index));
            }
            index = cursor.getColumnIndex("extras");
            if (index >= 0) {
                // Missing keys in the extras JSON give optString's empty string or optInt's 0.
                JSONObject extras = JsonUtil.parseJsonObject(cursor.getString(index));
                if (extras != null) {
                    outRecord.setDeviceSource(extras.optString("device_source"));
                    outRecord.setLikeCnt(extras.optInt("like_cnt"));
                    outRecord.setUSteps(extras.optInt("hiking_step"));
                }
            }
            index = cursor.getColumnIndex("order_id");
            if(index >= 0){
                outRecord.orderId = cursor.getString(index);
            }
            index = cursor.getColumnIndex("order_source");
            if(index >= 0){
                outRecord.orderSource = cursor.getString(index);
            }

            done = true;
        }
        return done;
    }

    /**
     * Same column-by-column copy as readRecord, but into a RemoteRecord. It keeps the parsed
     * extras object as a whole and does not read the order columns.
     */
    private boolean readRemoteRecord(Cursor cursor, RemoteRecord outRecord) {
        boolean success = false;
        if (cursor != null && outRecord != null) {
            int index = -1;
            index = cursor.getColumnIndex("remote_id");
            if (index >= 0) {
                outRecord.remoteId = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("local_id");
            if (index >= 0) {
                outRecord.localId = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("sport_type");
            if (index >= 0) {
                outRecord.sportType = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("data_status");
            if (index >= 0) {
                outRecord.dataStatus = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("gps_type");
            if (index >= 0) {
                outRecord.gpsType = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("cost_time");
            if (index >= 0) {
                outRecord.costTime = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("remote_status");
            if (index >= 0) {
                outRecord.remoteStatus = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("distance");
            if (index >= 0) {
                outRecord.distance = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("extras");
            if (index >= 0) {
                JSONObject extras = JsonUtil.parseJsonObject(cursor.getString(index));
                if (extras != null) {
                    outRecord.extras = extras;
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * The report-again flag for a run lives in CloudTrackTagTable, which is keyed by localId.
     */
    public void setRecordFlag(long localId, boolean needReportAgain) {
        CloudTrackTagTable.setReportAgain(getWritableDatabase(),localId,needReportAgain);
    }

    /**
     * Reads the flag through the writable database handle.
     */
    public boolean hasRecordFlag(long localId){
        return CloudTrackTagTable.isReportAgain(getWritableDatabase(),localId);
    }

}
