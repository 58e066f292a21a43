/*
 * Stores and queries workout action records in the "action_record" SQLite table, which
 * ActionDbHelper.db() supplies, and turns them into ActionRecord objects and RunRecord day, month
 * or year totals. Rows keep their start and end times in seconds, while most public entry points
 * take milliseconds and convert them before building the SQL. Totals read cost_time and
 * cost_caloric sums, and listings map each row through parseActionRecord. Local rows are keyed by
 * the auto-assigned _id, while server-synced rows are matched by sid in replaceTable and written
 * with status 1. The like count is kept as JSON in the extras column.
 */
package com.talsaro.sport.history.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.base.geo.SqlTableUtils;
import com.talsaro.sport.health.base.record.RunRecord;
import com.talsaro.sport.history.controller.ActionDbHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SqlTableUtils; every method here is static and opens the database through
 * ActionDbHelper.db() or takes it as a parameter.
 */
public class TableActionRecord extends SqlTableUtils {

    /**
     * Holds the earliest and latest end_time_sc in the table, both converted to milliseconds;
     * getMaxMinTs gives (0, 0) when nothing could be read.
     */
    public static class MaxMinTs {
        public final long maxTsMSec;
        public final long minTsMSec;

        /**
         * The first argument is the maximum and the second the minimum, the reverse of the field
         * order.
         */
        MaxMinTs(long maxTs, long minTs) {
            maxTsMSec = maxTs;
            minTsMSec = minTs;
        }
    }
    public static final String kTableName = "action_record";
    public static final String kColServerId = "sid";
    public static final String kColStartTimeSc = "start_time_sc";
    public static final String kColEndTimeSc = "end_time_sc";
    public static final String kColCostCaloric = "cost_caloric";
    public static final String kColStatus = "status";
    public static final String kColCostTime = "cost_time";
    public static final String kColActionId = "action_id";
    public static final String kColPlanTime = "plan_time";
    public static final String kColCourseId = "course_id";
    public static final String kColLocalId = "_id";
    public static final String k_extras = "extras";
    /**
     * WHERE clause that matches one row by its _id, with the id bound as a string argument.
     */
    public static final String k_local_id_fix = kColLocalId + " =?";

    /**
     * Returns the totals for the calendar day that holds the latest recorded end time, or null
     * when the minimum end time is 0, which is what the empty-table fallback of getMaxMinTs gives.
     */
    public static RunRecord getLastFitnessDayData() {
        MaxMinTs maxMinTs = TableActionRecord.getMaxMinTs();
        if (maxMinTs.minTsMSec == 0) {
            return null;
        }
        // Example: if the latest end time falls on a day starting at 86,400,000 ms, the window is
        // 86,400 s inclusive to 172,800 s exclusive.
        long startOfTs = DateUtil.getDayStart(maxMinTs.maxTsMSec);
        long endOfTs = (startOfTs + 86400 * 1000) / 1000;
        startOfTs = startOfTs / 1000;
        return getFitnessDayData(startOfTs, endOfTs);
    }

    /**
     * Inserts every record inside one transaction; marking it successful before endTransaction
     * makes the inserts commit together.
     */
    public static void insertActionRecords(List<ActionRecord> records) {
        SQLiteDatabase db = ActionDbHelper.db();
        db.beginTransaction();

        for (ActionRecord record : records) {
            TableActionRecord.insertActionRecord(record);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Totals for today, counted from the device clock's day start.
     */
    public static RunRecord getCurrentFitnessDayData() {
        long startOfTs = DateUtil.getDayStart(System.currentTimeMillis());

        // The end is taken from the day's last millisecond and floored to seconds, so a day
        // starting at 86,400,000 ms gives an end of 172,799 s.
        long endOfTs = (startOfTs + 86400 * 1000 - 1) / 1000;
        startOfTs = startOfTs / 1000;

        return getFitnessDayData(startOfTs, endOfTs);
    }

    /**
     * Totals for the month holding currentTime (ms): from the month start, inclusive, to the next
     * month start, exclusive, both in seconds.
     */
    public static RunRecord getCurrentFitnessMonData(long currentTime) {
        long startOfTs = DateUtil.getMonthStart(currentTime);
        long endOfTs =  DateUtil.getNextMonthStart(currentTime) / 1000;
        startOfTs = startOfTs / 1000;
        return getFitnessDayData(startOfTs, endOfTs);
    }


    /**
     * Same as the month version, but the window is the calendar year holding currentTime.
     */
    public static RunRecord getCurrentFitnessYearData(long currentTime) {

        long startOfTs = DateUtil.getYearStart(currentTime);
        long endOfTs =  DateUtil.getNextYearStart(currentTime) / 1000;
        startOfTs = startOfTs / 1000;
        return getFitnessDayData(startOfTs, endOfTs);
    }


    /***
     *
     * @param startOfTs  包含
     * @param endOfTs     不包含
     * @return
     */
    public static RunRecord getFitnessDayData(long startOfTs, long endOfTs) {
        // Both bounds are in seconds; a row counts only if it both starts at or after startOfTs
        // and ends before endOfTs, so a workout crossing either edge is left out.
        String str = StringUtils.concat("SELECT SUM(", kColCostTime, ") AS all_time, SUM(",
                kColCostCaloric, ") AS all_cal FROM ", kTableName,
                " where ", kColStartTimeSc + " >= ", startOfTs,
                " and " + kColEndTimeSc + " < ", endOfTs);
        RunRecord record = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = ActionDbHelper.db();
            cursor = db.rawQuery(str, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int colAllTime = cursor.getColumnIndex("all_time");
                int colAllCal = cursor.getColumnIndex("all_cal");

                int allTime = cursor.getInt(colAllTime);
                int allCal = cursor.getInt(colAllCal);

                // Stored calories are divided by 1000 with integer division, so 2,500 becomes 2.
                allCal /= 1000;

                // The record is stamped with the window start in seconds, not milliseconds.
                record = RunRecord.createEmptyRecord(startOfTs, allTime, allCal);
            }
        } catch (Throwable e) {
            // Any failure is only logged, and the method then returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return record;
    }

    /**
     * Reads MIN and MAX of end_time_sc in one query and scales both to milliseconds; it never
     * returns null.
     */
    public static MaxMinTs getMaxMinTs() {
        MaxMinTs res = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ActionDbHelper.db();
            if (db != null) {
                String str = "select min(" + kColEndTimeSc + ") as min_ts , max(" + kColEndTimeSc + ") as max" +
                        " from " + kTableName + ";";
                cursor = db.rawQuery(str, null);
                // Columns are read by position: 0 is the minimum and 1 is the maximum.
                if (cursor.moveToFirst()) {
                    long minTs = cursor.getLong(0);
                    long maxTs = cursor.getLong(1);

                    res = new MaxMinTs(maxTs * 1000, minTs * 1000);
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A missing database, a failed query or an empty cursor all fall back to (0, 0).
        if (res == null) {
            res = new MaxMinTs(0,0);
        }
        return res;
    }

    /**
     * Today's day start is converted from milliseconds to seconds before the 24-hour sum.
     */
    public static long getTodayCostTime() {
        return getDayFitnessCostTime(DateUtil.getDayStart(System.currentTimeMillis()) / 1000);
    }

    /**
     * 获取某一天的锻炼列表信息
     *
     * @return
     */
    public static List<ActionRecord> getActionInfo(long startTime, long endTime) {
        startTime = DateUtil.getDayStart(startTime);
        SQLiteDatabase db = ActionDbHelper.db();
        return getActionInfo(db, startTime, endTime);
    }

    /**
     * 获取所有锻炼记录
     *
     * @return
     */
    public static List<ActionRecord> getActionInfo(SQLiteDatabase db) {
        List<ActionRecord> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            if (db != null) {
                String str = "select * from " + kTableName + " order by " + kColStartTimeSc + ";";
                cursor = db.rawQuery(str, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ActionRecord info = new ActionRecord();
                        // parseActionRecord returns false only for a null cursor or record, so in
                        // practice each row is added.
                        if (parseActionRecord(cursor, info)) {
                            list.add(info);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 获取某一天的锻炼列表信息
     *
     * @return
     */
    public static List<ActionRecord> getActionInfo(SQLiteDatabase db, long startTime, long endTime) {
        // Inputs are in milliseconds and become seconds here; the start is inclusive on
        // start_time_sc and the end is exclusive on end_time_sc.
        startTime /= 1000;
        endTime /= 1000;
        List<ActionRecord> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            if (db != null) {
                String str = "select * from " + kTableName + " where " +
                        kColStartTimeSc + ">=" + startTime + " and " +
                        kColEndTimeSc + "<" + endTime +
                        " order by " + kColStartTimeSc + ";";
                cursor = db.rawQuery(str, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ActionRecord info = new ActionRecord();
                        if (parseActionRecord(cursor, info)) {
                            list.add(info);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * startOfSec is in seconds; the window spans the following 86,400 seconds.
     */
    public static long getDayFitnessCostTime(long startOfSec) {
        return getFitnessCostTimeInDuration(startOfSec, startOfSec + 86400);
    }

    /**
     * Counts the rows whose end time falls in the calendar month holding ts (ms); both bounds are
     * tested against end_time_sc, and the method returns 0 when nothing could be read.
     */
    public static int getFitnessTimes(long ts) {
        long startOfTs = DateUtil.getMonthStart(ts);
        long endOfTs =  DateUtil.getNextMonthStart(ts) / 1000;
        startOfTs = startOfTs / 1000;
        String str = StringUtils.concat("SELECT count(", 1, ") AS r_count FROM ", kTableName,
                " where ", kColEndTimeSc + " >= ", startOfTs, " and " + kColEndTimeSc + " < ", endOfTs);
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = ActionDbHelper.db();
        try {
            if (db != null) {
                cursor = db.rawQuery(str, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int colIndex = cursor.getColumnIndex("r_count");
                    if (-1 != colIndex) {
                        count = cursor.getInt(colIndex);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Sums cost_time for rows whose end time lies in [startOfTs, endOfTs) seconds; unlike
     * getFitnessDayData, the lower bound is also tested on end_time_sc. It returns 0 when the
     * column is absent or the query fails.
     */
    public static long getFitnessCostTimeInDuration(long startOfTs, long endOfTs) {
        String str = StringUtils.concat("SELECT SUM(", kColCostTime, ") AS all_time FROM ", kTableName,
                " where ", kColEndTimeSc + " >= ", startOfTs,
                " and " + kColEndTimeSc + " < ", endOfTs);
        long allTime = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ActionDbHelper.db();
            cursor = db.rawQuery(str, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int colAllTime = cursor.getColumnIndex("all_time");
                if (-1 != colAllTime) {
                    allTime = cursor.getLong(colAllTime);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return allTime;
    }

    /**
     * Returns the rows whose status equals state exactly; status 1 is what replaceTable writes for
     * server rows.
     */
    public static List<ActionRecord> getActionRecordInfoByState(int state) {
        String sql = "select * "
                + " from " + kTableName + " where " + kColStatus + " = " + state;
        List<ActionRecord> actionRecords = new ArrayList<>();
        SQLiteDatabase db = ActionDbHelper.db();

        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ActionRecord actionRecord = new ActionRecord();
                    if (parseActionRecord(cursor, actionRecord)) {
                        actionRecords.add(actionRecord);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return actionRecords;
    }


    /**
     * Matches plan_time exactly against startOfDay, so the caller must pass the same unit and day
     * start that were stored; the set drops duplicate course ids.
     */
    public static Set<Integer> getCourseIdListByPlanTime(long startOfDay) {
        SQLiteDatabase db = ActionDbHelper.db();
        String sql = "select " + kColCourseId + " from " + kTableName + " where " + kColPlanTime + " = " + startOfDay;
        Set<Integer> courseIdList = new HashSet<>();

        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery(sql, null);
                int courseIdIdx = cursor.getColumnIndex(kColCourseId);
                while (cursor.moveToNext()) {
                    int courseId = cursor.getInt(courseIdIdx);
                    courseIdList.add(courseId);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return courseIdList;
    }

    /**
     * Collects every sid in the table; rows that share a sid collapse into one entry.
     */
    public static Set<Long> getActionRecordServerId() {
        SQLiteDatabase db = ActionDbHelper.db();
        String sql = "select " + kColServerId + " from " + kTableName;
        Set<Long> serverIdList = new HashSet<>();

        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery(sql, null);
                final int serverIdIdx = cursor.getColumnIndex(kColServerId);
                while (cursor.moveToNext()) {
                    long serId = cursor.getLong(serverIdIdx);
                    serverIdList.add(serId);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return serverIdList;
    }

    /**
     * Fills actionRecord from the current cursor row and returns false only when the cursor or
     * record is null; the required columns are looked up by name.
     */
    private static boolean parseActionRecord(Cursor cursor, ActionRecord actionRecord) {
        boolean res = false;
        if (cursor != null && actionRecord != null) {
            int courseId = cursor.getInt(cursor
                    .getColumnIndex(kColCourseId));

            int actionId = cursor.getInt(cursor
                    .getColumnIndex(kColActionId));

            long endTimeSc = cursor.getLong(cursor
                    .getColumnIndex(kColEndTimeSc));

            long startTimeSc = cursor.getLong(cursor
                    .getColumnIndex(kColStartTimeSc));

            long costCaloric = cursor.getLong(cursor
                    .getColumnIndex(kColCostCaloric));

            long costTime = cursor.getLong(cursor
                    .getColumnIndex(kColCostTime));

            int localId = cursor.getInt(cursor
                    .getColumnIndex(kColLocalId));

            // The server id is read as an int, matching the int sid used when it is written.
            int serverId = cursor.getInt(cursor
                    .getColumnIndex(kColServerId));

            int status = cursor.getInt(cursor
                    .getColumnIndex(kColStatus));

            actionRecord.setCourseId(courseId);
            actionRecord.setActionId(actionId);
            actionRecord.setEndTimeSc(endTimeSc);
            actionRecord.setStartTimeSc(startTimeSc);
            actionRecord.setCostCaloric(costCaloric);
            actionRecord.setCostTime(costTime);
            actionRecord.setLocalId(localId);
            actionRecord.setServerId(serverId);
            actionRecord.setStatus(status);

            // plan_time and extras are read only when the result set contains them.
            int idxPlanTime = cursor.getColumnIndex(kColPlanTime);
            if (idxPlanTime >= 0) {
                long planTime = cursor.getLong(idxPlanTime);
                actionRecord.setPlanTime(planTime);
            }

            int idxExtras = cursor.getColumnIndex(k_extras);
            if (idxExtras >=0 ){
                String extras = cursor.getString(idxExtras);
                JSONObject jsonObject = JsonUtil.parseJsonObject(extras);
                if (jsonObject != null){
                    // optInt returns 0 when the JSON lacks like_cnt.
                    int like_cnt = jsonObject.optInt("like_cnt");
                    actionRecord.setLike_cnt(like_cnt);
                }
            }

            res = true;
        }

        return res;
    }

    /**
     * Ignores non-positive local ids; otherwise sets the sid and status of the row with that _id.
     */
    public static void updateLocalRemoteTable(int localId, int serverId, int status) {
        if (localId > 0) {
            SQLiteDatabase db = ActionDbHelper.db();
            updateTable(db, localId, serverId, status);
        }
    }

    /**
     * Overwrites the whole extras column of the row with that _id with a JSON object holding only
     * like_cnt, so any other keys stored there are replaced.
     */
    public static void updateLocalRemoteTable(ActionRecord actionRecord, int localId) {
        if (localId > 0) {
            ContentValues values = new ContentValues();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("like_cnt",actionRecord.getLike_cnt());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put(k_extras,jsonObject.toString());
            ActionDbHelper.db().update(kTableName, values, k_local_id_fix, new String[]{Integer.toString(localId)});
        }
    }

    /**
     * Applies replaceTable to each record in order; each record's stored cost time and status are
     * not used, since the single-row version derives them.
     */
    public static void replaceTable(SQLiteDatabase db, List<ActionRecord> lists) {
        for (ActionRecord action : lists) {
            replaceTable(db, action.getServerId(),
                    action.getCourseId(), action.getActionId(),
                    action.getStartTimeSc(), action.getEndTimeSc(),
                    action.getCostCaloric(),action.getPlanTime());
        }
    }

    public static void replaceTable(SQLiteDatabase db, final int serverId,
                                    final int courseId, final int actionId, final long startTimeSc,
                                    final long endTimeSc, final long costCaloric, final long planTime) {
        try {
            ContentValues VALUES_BUFFER = new ContentValues();
            VALUES_BUFFER.put(kColServerId, serverId);
            VALUES_BUFFER.put(kColCourseId, courseId);
            VALUES_BUFFER.put(kColActionId, actionId);
            VALUES_BUFFER.put(kColStartTimeSc, startTimeSc);
            VALUES_BUFFER.put(kColEndTimeSc, endTimeSc);
            VALUES_BUFFER.put(kColCostCaloric, costCaloric);
            // cost_time is derived from the two timestamps; a start of 1,000 s and an end of 1,600
            // s store 600.
            VALUES_BUFFER.put(kColCostTime, endTimeSc - startTimeSc);
            // Rows written from this path always get status 1.
            VALUES_BUFFER.put(kColStatus, 1);
            VALUES_BUFFER.put(kColPlanTime,planTime);


            // No _id is supplied. An existing row with the same server id is updated; otherwise a
            // new row is inserted.
            int updated = db.update(kTableName, VALUES_BUFFER, kColServerId + " =?",
                    new String[]{Integer.toString(serverId)});
            if (updated == 0) {
                db.replace(kTableName, null, VALUES_BUFFER);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the table only when it is missing; _id is an integer primary key, so SQLite assigns
     * it when an insert leaves it out.
     */
    public static void create(SQLiteDatabase db, String tabName) {
        if (db != null && !TextUtils.isEmpty(tabName)) {
            db.execSQL("create table if not exists " + tabName
                    + "(_id integer primary key, "
                    + "sid integer, "
                    + "start_time_sc integer, "
                    + "end_time_sc integer, "
                    + "cost_caloric integer, "
                    + "status integer, "
                    + "cost_time integer, "
                    + "action_id integer, "
                    + "plan_time integer, "
                    + "extras TEXT, "
                    + "course_id integer);");
        }
    }

    /**
     * Inserts a new row with no _id, so SQLite assigns one; returns the new row id, or -1 when the
     * insert fails.
     */
    public static long insertActionRecord(ActionRecord actionRecord) {
        ContentValues values = new ContentValues();
        values.put(kColCostCaloric, actionRecord.getCostCaloric());
        values.put(kColCostTime, actionRecord.getCostTime());
        values.put(kColEndTimeSc, actionRecord.getEndTimeSc());
        values.put(kColServerId, actionRecord.getServerId());
        values.put(kColStatus, actionRecord.getStatus());
        values.put(kColStartTimeSc, actionRecord.getStartTimeSc());
        values.put(kColActionId, actionRecord.getActionId());
        values.put(kColCourseId, actionRecord.getCourseId());
        values.put(kColPlanTime,actionRecord.getPlanTime());
        // extras is written as JSON holding only like_cnt, the key that parseActionRecord reads
        // back.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("like_cnt",actionRecord.getLike_cnt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        values.put(k_extras, jsonObject.toString());
        SQLiteDatabase db = ActionDbHelper.db();
        long rowId = db.insert(kTableName, null, values);

        return rowId;
    }

    /**
     * Sets sid and status on the row whose _id is localId; failures are logged and not rethrown.
     */
    public static void updateTable(SQLiteDatabase db, int localId,
                                   int serverId, int state) {
        try {
            ContentValues VALUES_BUFFER = new ContentValues();
            VALUES_BUFFER.put(kColServerId, serverId);
            VALUES_BUFFER.put(kColStatus, state);
            db.update(kTableName, VALUES_BUFFER,
                    k_local_id_fix, new String[]{Integer.toString(localId)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
