/*
 * Keeps health reports in SQLite: one info table per account, named from AccountHelper.getUid(),
 * plus a shared health_update_table. Reports go in through toContentValues, which flattens a
 * HealthReport into scalar columns and seven JSON text columns. They come back out through
 * readRecord, which rebuilds the report and its detail items from a positioned cursor. The table
 * name is cached in a field that refreshTableNames sets and getTableName fills lazily, so each
 * query targets whichever account was current when the name was last set. Most queries swallow
 * exceptions and report them as null, false or an empty result rather than throwing.
 */
package com.talsaro.sporti.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.TableChecker;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.data2.HealthInfoParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HealthDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Stays empty until refreshTableNames runs. After that it keeps the name for the account
     * current at that moment, even if the account later changes, until refreshTableNames is called
     * again.
     */
    private String tableName = "";
    private String updateTableName = "";
    private static final String TAG = "a";

    /**
     * The factory argument is not forwarded; the superclass always receives null, so the default
     * cursor factory is used.
     */
    public HealthDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Must come first: createOrUpgradeInfoTable returns without doing anything while tableName
        // is empty, and createUpdateTable needs updateTableName set.
        refreshTableNames();
        createOrUpgradeInfoTable(sqLiteDatabase);
        createUpdateTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldversion, int newversion) {
        try {
            // Every table listed in sqlite_master is dropped, including the update table and the
            // info tables of every account, so a version change discards all stored reports. Only
            // the current account's info table and the update table are then recreated.
            ArrayList<String> tables = getTableNames(sqLiteDatabase);
            if (!tables.isEmpty()) {
                for (int i = 0; i < tables.size(); i++) {
                    String tabName = tables.get(i);
                    String dropSql = "DROP TABLE IF EXISTS " + tabName;
                    sqLiteDatabase.execSQL(dropSql);
                }
            }
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    private ArrayList<String> getTableNames(SQLiteDatabase db) {
        ArrayList<String> tableNames = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Names come back sorted by name. If the query fails part way, the names read so far
            // are returned, possibly none.
            cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tableNames;
    }

    public SQLiteDatabase getWritable() {
        return getWritableDatabase();
    }

    public String getTableName() {
        // The name is filled only on first use; a non-empty name is never rebuilt here.
        if (tableName.isEmpty()) {
            refreshTableNames();
        }
        return tableName;
    }

    public void refreshTableNames() {
        // For a uid of 42 this gives health_info_table_42.
        tableName = buildTableName(AccountHelper.getUid());
        updateTableName = "health_update_table";
    }


    private String buildTableName(long userId) {
        return "health_info_table_" + userId;
    }

    /**
     * Refreshes the name and then runs the create-or-alter step, so an existing table also gets
     * any missing *Info columns added.
     */
    public void createInfoTable() {
        refreshTableNames();
        createOrUpgradeInfoTable(getWritable());
    }

    public void checkAndCreateTable() {
        refreshTableNames();
        // Only a missing table is created here. An existing table is left as is, so missing *Info
        // columns are not added on this path.
        if (!tableExists(getWritable(), tableName)) {
            createOrUpgradeInfoTable(getWritable());
        }
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // A null name returns false without running a query. The name is trimmed before the
        // lookup, so surrounding spaces still match.
        boolean result = false;
        if (tableName == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // a failed lookup counts as a missing table
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Does nothing for a null database or an empty name. The create branch builds all columns,
     * including the seven *Info TEXT columns. The alter branch adds any of those missing from a
     * table that already exists.
     */
    private void createOrUpgradeInfoTable(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null || TextUtils.isEmpty(tableName))
            return;
        // Existence is checked with TableChecker here, not with the private tableExists above.
        boolean tableExists = TableChecker.getInstance().tableExists(sqLiteDatabase, tableName);
        if (!tableExists) {
            try {
                StringBuffer sql = new StringBuffer();
                // localId is the INTEGER PRIMARY KEY, so it aliases the row id and must be unique
                // within the table. reportId carries no uniqueness constraint, so several rows can
                // share one.
                sql.append("create table if not exists " + tableName + " (")
                        .append("reportId integer  default 0,") //报告id
                        .append("localId integer PRIMARY KEY ,")
                        .append("userId varchar,")
                        .append("status integer default 1,") //报告类型参见HealthReport的类型
                        .append("heartRate integer default 0,") //心率
                        .append("Spressure integer default 0,") //收缩压
                        .append("dPressure integer default 0,") //舒张压
                        .append("bloodOxygen integer default 0,") //血氧
                        .append("bloodViscosity double default 0.00,") //血粘度
                        .append("pulse varchar,") //脉象
                        .append("date integer,")
                        .append("sex integer,")
                        .append("bmi double default 0.00,")
                        .append("ts integer,")
                        .append("bloodOxygenInfo TEXT,")
                        .append("bloodViscosityInfo TEXT,")
                        .append("dPressureInfo TEXT,")
                        .append("SpressureInfo TEXT,")
                        .append("heartRateInfo TEXT,")
                        .append("bmiInfo TEXT,")
                        .append("pulseInfo TEXT")
                        .append(" )");
                sqLiteDatabase.execSQL(sql.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
               //尝试更新字段
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "bloodOxygenInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column bloodOxygenInfo TEXT");
                }
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "bloodViscosityInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column bloodViscosityInfo TEXT");
                }
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "dPressureInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column dPressureInfo TEXT");
                }
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "SpressureInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column SpressureInfo TEXT");
                }
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "heartRateInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column heartRateInfo TEXT");
                }
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "bmiInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column bmiInfo TEXT");
                }
                if (!TableChecker.getInstance().tableSqlContains(sqLiteDatabase, tableName, "pulseInfo")) {
                    sqLiteDatabase.execSQL("alter table " + tableName + " add column pulseInfo TEXT");
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Relies on updateTableName having been set by refreshTableNames. It is called only from
     * onCreate, which runs for a new database and after onUpgrade drops everything.
     */
    private void createUpdateTable(SQLiteDatabase sqLiteDatabase) {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("create table if not exists " + updateTableName + " (")
                    .append("_id integer primary key,")
                    .append("userId varchar,")   //string string 类型
                    .append("deviceId varchar,") //string
                    .append("businessId varchar,")
                    .append("insertLastId varchar")
                    .append(")");
            sqLiteDatabase.execSQL(sql.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row the cursor already points at and does not move it, so callers position it
     * first. Any exception, such as a missing column or an *Info value that is not valid JSON,
     * discards the whole record and returns null.
     */
    public HealthReport readRecord(Cursor cursor) {
        if (cursor == null)
            return null;
        HealthReport healthReport;
        try {
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
            int spressure = cursor.getInt(cursor.getColumnIndex("Spressure"));
            int dPressure = cursor.getInt(cursor.getColumnIndex("dPressure"));
            int bloodOxygen = cursor.getInt(cursor.getColumnIndex("bloodOxygen"));
            double bloodViscosity = cursor.getDouble(cursor.getColumnIndex("bloodViscosity"));
            String pulse = cursor.getString(cursor.getColumnIndex("pulse"));
            long ts = cursor.getLong(cursor.getColumnIndex("ts"));
            long reportId = cursor.getLong(cursor.getColumnIndex("reportId"));
            int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            double bmi = cursor.getDouble(cursor.getColumnIndex("bmi"));
            long localId = cursor.getLong(cursor.getColumnIndex("localId"));
            String bmiInfo = cursor.getString(cursor.getColumnIndex("bmiInfo"));
            String pulseInfo = cursor.getString(cursor.getColumnIndex("pulseInfo"));
            String heartRateInfo = cursor.getString(cursor.getColumnIndex("heartRateInfo"));
            String spressureInfo = cursor.getString(cursor.getColumnIndex("SpressureInfo"));
            String dPressureInfo = cursor.getString(cursor.getColumnIndex("dPressureInfo"));
            String bloodViscosityInfo = cursor.getString(cursor.getColumnIndex("bloodViscosityInfo"));
            String bloodOxygenInfo = cursor.getString(cursor.getColumnIndex("bloodOxygenInfo"));
            healthReport = new HealthReport();
            // Columns do not map to fields by name: ts becomes updateTime, sex becomes syncFlags
            // and localId becomes createTime. syncStatus is always 1 for rows read from the
            // database.
            healthReport.setReportType(status);
            healthReport.setHeartRate(heartRate);
            healthReport.setSystolicPressure(spressure);
            healthReport.setDiastolicPressure(dPressure);
            healthReport.setBloodOxygen(bloodOxygen);
            healthReport.setBloodViscosity(bloodViscosity);
            healthReport.setPulse(pulse);
            healthReport.setUpdateTime(ts);
            healthReport.syncStatus = 1;
            healthReport.setReportId(reportId);
            healthReport.setSyncFlags(sex);
            healthReport.setBmi(bmi);
            healthReport.setCreateTime(localId);
            // A null *Info column, as in rows written before the ALTER step added it, leaves the
            // matching item untouched.
            if (bmiInfo != null) {
                JSONObject bmiJson = new JSONObject(bmiInfo);
                HealthInfoParser.fillHealthItem(healthReport, bmiJson, healthReport.bmiItem, "bmi");
            }
            if (pulseInfo != null) {
                JSONObject pulseJson = new JSONObject(pulseInfo);
                HealthInfoParser.fillHealthItem(healthReport, pulseJson, healthReport.pulseItem, "pulse");
            }
            if (heartRateInfo != null) {
                JSONObject heartJson = new JSONObject(heartRateInfo);
                HealthInfoParser.fillHealthItem(healthReport, heartJson, healthReport.heartRateItem, "heart_rate");
            }
            // The two pressure items are filled together, and only when both columns hold text; if
            // either is null, neither is filled.
            if (spressureInfo != null && dPressureInfo != null) {
                JSONObject spressureJson = new JSONObject(spressureInfo);
                JSONObject dpressureJson = new JSONObject(dPressureInfo);
                HealthInfoParser.fillPairedItems(healthReport, spressureJson, dpressureJson, healthReport.systolicItem, "systolic_pressure"
                        , healthReport.diastolicItem, "diastolic_pressure");
            }
            if (bloodViscosityInfo != null) {
                JSONObject bloodViscosityJson = new JSONObject(bloodViscosityInfo);
                HealthInfoParser.fillHealthItem(healthReport, bloodViscosityJson, healthReport.bloodViscosityItem, "blood_viscosity");
            }
            if (bloodOxygenInfo != null) {
                JSONObject bloodOxygenJson = new JSONObject(bloodOxygenInfo);
                HealthInfoParser.fillHealthItem(healthReport, bloodOxygenJson, healthReport.bloodOxygenItem, "blood_oxygen");
            }
        } catch (Throwable e) {
            healthReport = null;
        }
        return healthReport;
    }

    public HealthReport getLatestRecord() {
        HealthReport healthReport = null;
        Cursor cursor = null;
        try {
            // Latest means highest reportId, not newest ts. Returns null for an empty table or on
            // any failure.
            String sql = "select * from " + getTableName() + " order by reportId desc limit 1";
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                healthReport = readRecord(cursor);
            }

        } catch (Throwable e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return healthReport;
    }

    public List<Long> getTimestamps() {
        List<Long> timestamps = new ArrayList<>();
        Cursor cursor = null;
        try {
            // date holds a yyyyMM month number and ts is not aggregated, so SQLite yields the ts
            // of one arbitrary row from each month. The result is one timestamp per month, newest
            // first.
            String sql = "select ts from " + getTableName() + " group by date order by ts desc ";
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    timestamps.add(cursor.getLong(cursor.getColumnIndex("ts")));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return timestamps;
    }



    public List<HealthReport> queryByTimeRange(long start, long end) {
        Cursor cursor = null;
        List<HealthReport> list = null;
        try {
            // Both bounds are exclusive. Returns null, not an empty list, when nothing matches or
            // the query fails; rows that readRecord cannot parse are skipped.
            cursor = getWritable().query(getTableName(), null, "ts>? and ts<?", new String[]{String.valueOf(start), String.valueOf(end)}, null, null, "ts desc");
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    HealthReport healthReport = readRecord(cursor);
                    if (healthReport != null)
                        list.add(healthReport);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public boolean updateRecord(HealthReport report) {
        try {
            ContentValues contentValues = toContentValues(report);
            // Rows are matched by the text of localId starting with createTime / 1000, not by
            // equality. A createTime of 123456 gives the pattern 123%, which matches localId
            // 123456 but also 1230 or 123999. Returns true even when no row matched, and false
            // only if an exception is thrown.
            getWritable().update(getTableName(), contentValues, "localId like ? ", new String[]{String.valueOf(report.getCreateTime() / 1000) + "%"});
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns false only for a null or empty list; otherwise it returns true, even when a
     * transaction below failed and was rolled back.
     */
    public boolean saveRecords(List<HealthReport> records) {
        if (records == null || records.isEmpty())
            return false;
        //需要更新的记录
        List<HealthReport> updateList = new ArrayList<>();
        //需要插入的记录
        List<HealthReport> insertList = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            HealthReport healthReport = records.get(i);
            // Records are split by reportId, but the update below locates rows by the localId
            // prefix taken from createTime, the same way updateRecord does. Two records with the
            // same new reportId both land in the insert list.
            boolean exists = existsByReportId(healthReport);
            if (exists) {
                updateList.add(healthReport);
            } else {
                insertList.add(healthReport);
            }
        }
        if (!updateList.isEmpty()) {
            //存在记录,进行更新
            try {
                // Updates and inserts run in two separate transactions. A failure rolls back only
                // its own batch and leaves the other committed. getWritable returns the same
                // cached database on each call, so every statement joins the open transaction.
                getWritable().beginTransaction();
                for (int i = 0; i < updateList.size(); i++) {
                    ContentValues contentValues = toContentValues(updateList.get(i));
                    getWritable().update(getTableName(), contentValues, "localId like ? ", new String[]{String.valueOf(updateList.get(i).getCreateTime() / 1000) + "%"});
                }
                getWritable().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                getWritable().endTransaction();
            }

        }
        if (!insertList.isEmpty()) {
            //不存在的记录需要进行插入
            try {
                getWritable().beginTransaction();
                for (int i = 0; i < insertList.size(); i++) {
                    ContentValues contentValues = toContentValues(insertList.get(i));
                    // insert reports a conflict, such as a repeated localId, by returning -1
                    // rather than throwing, so such rows are dropped without ending the
                    // transaction.
                    getWritable().insert(getTableName(), null, contentValues);
                }
                getWritable().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                getWritable().endTransaction();
            }
        }
        return true;
    }

    public boolean existsByReportId(HealthReport healthReport) {
        Cursor cursor = null;
        try {
            // True when at least one row carries the report's reportId. A failed query also gives
            // false, which sends the record to the insert list.
            cursor = getWritable().query(getTableName(), null, "reportId=?", new String[]{String.valueOf(healthReport.getReportId())}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public HealthReport getRecordByReportId(long reportId) {
        HealthReport healthReport = null;
        // The query sits outside the try block, so an exception from it reaches the caller instead
        // of giving null. Only the first matching row is read.
        Cursor cursor = getWritable().query(getTableName(), null, "reportId = ?", new String[]{String.valueOf(reportId)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    healthReport = readRecord(cursor);
                }
            } catch (Throwable e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return healthReport;
    }

    public List<HealthReport> getRecordsByStatus(int status) {
        // Returns an empty list, never null, when nothing matches or the query fails.
        List<HealthReport> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getWritable().query(getTableName(), null, "status = ?", new String[]{String.valueOf(status)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthReport report = readRecord(cursor);
                    if (report != null)
                        records.add(report);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return records;
    }

    /**
     * ts is updateTime when positive, otherwise the current time. localId is createTime when
     * positive, otherwise that same ts. userId and bmi come from the current account, not the
     * report. The pressure, blood oxygen and blood viscosity items must hold numbers.
     */
    public static ContentValues toContentValues(HealthReport healthReport) {
        // Example: updateTime 5000 and createTime 0 give ts 5000 and localId 5000; updateTime 0
        // makes both the current time.
        long mills = System.currentTimeMillis();
        long createTime = healthReport.getUpdateTime();
        if (createTime > 0)
            mills = createTime;
        ContentValues values = new ContentValues();
        values.put("reportId", healthReport.getReportId());
        if (healthReport.getCreateTime() > 0) {
            values.put("localId", healthReport.getCreateTime());
        } else {
            values.put("localId", mills);
        }
        values.put("userId", AccountHelper.getUid());
        values.put("status", healthReport.getReportType());
        values.put("heartRate", healthReport.getHeartRate());
        values.put("Spressure", healthReport.getSystolicPressure());
        values.put("dPressure", healthReport.getDiastolicPressure());
        values.put("bloodOxygen", healthReport.getBloodOxygen());
        values.put("bloodViscosity", healthReport.getBloodViscosity());
        values.put("pulse", healthReport.getPulse());
        values.put("ts", mills);
        // date is the month of ts formatted as yyyyMM and parsed to an int; getTimestamps groups
        // rows on it.
        String dateStr = formatMonth(mills);
        values.put("date", Integer.valueOf(dateStr));
        values.put("sex", healthReport.getSyncFlags());
        values.put("bmi", AccountHelper.getAccount().getUserInfo().getBmi());
        // Each item field is dereferenced, so a null item throws a NullPointerException out of
        // this method.
        values.put("bloodOxygenInfo", healthReport.bloodOxygenItem.toJsonWithKey("blood_oxygen").toString());
        values.put("bloodViscosityInfo", healthReport.bloodViscosityItem.toJsonWithKey("blood_viscosity").toString());
        values.put("bmiInfo", healthReport.bmiItem.toJsonWithKey("bmi").toString());
        values.put("dPressureInfo", healthReport.diastolicItem.toJsonWithKey("diastolic_pressure").toString());
        values.put("SpressureInfo", healthReport.systolicItem.toJsonWithKey("systolic_pressure").toString());
        values.put("heartRateInfo", healthReport.heartRateItem.toJsonWithKey("heart_rate").toString());
        values.put("pulseInfo", healthReport.pulseItem.toJsonWithKey("pulse").toString());
        return values;
    }

    public static String formatMonth(long mills) {
        // Uses the default time zone. Locale.ENGLISH keeps the digits ASCII so Integer.valueOf can
        // parse the result. A fresh formatter per call avoids sharing a SimpleDateFormat, which is
        // not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(mills));
    }

}
