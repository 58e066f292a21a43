/*
 * Persists one summary row per run, keyed by local id, in a caller-named table, and updates parts
 * of it as the run progresses and syncs. saveRun creates the table and writes a full RemoteRecord
 * with replace, so it inserts or overwrites. The update methods only change columns of a row that
 * already exists and do not create the table. extras holds a JSON string, written either from the
 * record or built by updateRunDetail. Failures are logged or printed and never reach the caller.
 */
package com.talsaro.sport.health.base.geo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.LogHelper;

public class LocalRemoteTable extends SqlTableUtils {
    /**
     * Returns without effect for a null database or an empty table name.
     */
    public static void createTable(String tableName,SQLiteDatabase db) {
        if (db == null || TextUtils.isEmpty(tableName)) return;
        try {
            String sql = "create table if not exists " + tableName + " ("
                    + "local_id  INTERGER PRIMARY KEY ,"
                    + "remote_id INTERGER ,"
                    + "cost_time INTERGER ,"
                    + "distance INTERGER ,"
                    + "timeslamp INTERGER ,"
                    + "sport_type INTERGER ,"
                    + "data_status INTERGER ,"
                    + "remote_status INTERGER, "
                    + "extras TEXT, "
                    + "order_source TEXT, "
                    + "order_id TEXT, "
                    + "gps_type INTERGER  "
                    + ");";
            db.execSQL(sql);
        } catch (Throwable t) {
            t.printStackTrace();
            LogHelper.error("local_remote_", "createTable error: " + t.getLocalizedMessage());
        }
    }

    /**
     * A null record still creates the table but writes nothing.
     */
    public static void saveRun(String tableName,SQLiteDatabase db, RemoteRecord record) {
        try {
            createTable(tableName,db);

            if (record != null) {
                ContentValues values = new ContentValues();
                values.put("local_id", record.localId);
                values.put("remote_id", record.remoteId);
                values.put("cost_time", record.costTime);
                values.put("distance", record.distance);
                values.put("timeslamp", record.timestamp);
                values.put("sport_type", record.sportType);
                values.put("data_status", record.dataStatus);
                values.put("remote_status", record.remoteStatus);
                values.put("gps_type",record.gpsType);
                // Optional columns are left out when empty. Under replace they therefore become
                // null in the new row, while under update they keep their stored value.
                if(record.extras != null){
                    values.put("extras",record.extras.toString());
                }
                if(!TextUtils.isEmpty(record.orderSource)){
                    values.put("order_source",record.orderSource);
                }
                if(!TextUtils.isEmpty(record.orderId)){
                    values.put("order_id",record.orderId);
                }
                // replace removes any existing row with the same local_id primary key and inserts
                // this one, so a second save for a run overwrites the first.
                db.replace(tableName, null, values);
            }
        } catch (Throwable t) {
            LogHelper.error("local_remote_", "insertTable error: " + t.getLocalizedMessage());
        }
    }

    /**
     * Unlike saveRun, this does not write gps_type, so that column keeps its stored value; if no
     * row has this local id, nothing changes.
     */
    public static void updateRun(String tableName,SQLiteDatabase db, RemoteRecord record) {
        try {
            ContentValues values = new ContentValues();
            values.put("remote_id", record.remoteId);
            values.put("cost_time", record.costTime);
            values.put("distance", record.distance);
            values.put("timeslamp", record.timestamp);
            values.put("sport_type", record.sportType);
            values.put("data_status", record.dataStatus);
            values.put("remote_status", record.remoteStatus);
            if(record.extras != null){
                values.put("extras",record.extras.toString());
            }
            if(!TextUtils.isEmpty(record.orderSource)){
                values.put("order_source",record.orderSource);
            }
            if(!TextUtils.isEmpty(record.orderId)){
                values.put("order_id",record.orderId);
            }
            // Matches on local_id only, and matching zero rows is not reported to the caller.
            db.update(tableName, values, "local_id = ?", new String[]{Long.toString(record.localId)});
        } catch (Throwable t) {
            LogHelper.error("local_remote_","updateTable error: " + t.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds extras from scratch, so keys stored earlier are replaced by just device_source
     * (when non-empty), like_cnt and hiking_step. For example, an empty source, 3 likes and 1200
     * steps give like_cnt 3 and hiking_step 1200 with no device_source key.
     */
    public static void updateRunDetail(String tableName,SQLiteDatabase db, long localId, long dataStatus, long costTime, long distance, long remoteStatus, RunRecord run){
        try{
            ContentValues values = new ContentValues();
            values.put("cost_time", costTime);
            values.put("distance", distance);
            values.put("data_status", dataStatus);
            values.put("remote_status", remoteStatus);

            JSONObject extras = new JSONObject();
            try {
                if (!TextUtils.isEmpty(run.getDeviceSource())){
                    extras.put("device_source", run.getDeviceSource());
                }
                extras.put("like_cnt", run.getLikeCnt());
                extras.put("hiking_step", run.getUSteps());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put("extras", extras.toString());

            db.update(tableName, values, "local_id = ?", new String[]{Long.toString(localId)});
        }
        catch (Throwable t){
        }
    }

    /**
     * Stores the server id together with local and remote status in a single update of the row.
     */
    public static void updateRunStatus(String tableName,SQLiteDatabase db, long localId, long remoteId, long localStatus, long remoteStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("remote_id", remoteId);
            values.put("data_status", localStatus);
            values.put("remote_status", remoteStatus);
            db.update(tableName, values, "local_id = ?", new String[]{Long.toString(localId)});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Changes only data_status and leaves every other column as stored.
     */
    public static void updateDataStatus(String tableName,SQLiteDatabase db, long localId, long dataStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("data_status", dataStatus);
            db.update(tableName, values, "local_id = ?", new String[]{Long.toString(localId)});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
