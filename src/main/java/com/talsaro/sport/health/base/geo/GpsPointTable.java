/*
 * Stores GPS track points in a caller-named SQLite table and reads them back. insertPoints creates
 * the table if needed and writes a whole list in one transaction through insertPoint, then empties
 * the caller's list. readPoints turns a query cursor into TrackPoint objects and closes it. Each
 * point is stored twice: as decimal strings in the gaode columns and as integers scaled by one
 * million in the baidu columns, and only the string columns are read back.
 */
package com.talsaro.sport.health.base.geo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.talsaro.sport.health.base.log.LogHelper;

public class GpsPointTable extends SqlTableUtils {

    /**
     * Does nothing for a null database or an empty name, and "if not exists" makes repeated calls
     * harmless.
     */
    public static void createTable(String tableName, SQLiteDatabase db) {
        if (db == null ||TextUtils.isEmpty(tableName)) return;
        try {
            String sql = "create table if not exists " + tableName + " ("
                    + "point_id INTEGER PRIMARY KEY autoincrement, "
                    + "time INTEGER, " +
                    "baidu_glatitude INTEGER, "+
                    "baidu_glongititude INTEGER, "+
                    "gaode_glatitude VARCHAR(64) NOT NULL DEFAULT '0', "+
                    "gaode_glongititude VARCHAR(64) NOT NULL DEFAULT '0', "+
                    "gps_sign VARCHAR(64) NOT NULL DEFAULT '0', "+

                    "intro TEXT " +
                    " );";
            db.execSQL(sql);
        } catch (Throwable t) {
            t.printStackTrace();
            LogHelper.error("TableGPSPoint", "createTable " + t.getMessage());
        }
    }

    public static void insertPoints(String tableName, SQLiteDatabase db, List<TrackPoint> pointList) {
        insertPointList(tableName,db,pointList,true);
    }

    /**
     * The list is cleared after the attempt whether or not insertion succeeded, so the caller must
     * not expect the points to remain in it; only a null list returns early without clearing.
     */
    public static void insertPointList(String tableName, SQLiteDatabase db, List<TrackPoint> pointList,boolean createTable) {
        if (pointList == null) return;
        try {
            if (createTable)
                createTable(tableName, db);
            // Grouping the inserts in one transaction writes them together instead of committing
            // each row. insertPoint catches its own errors, so a failing point is logged and
            // skipped while the rest are still committed.
            db.beginTransaction();
            int size = pointList.size();
            for (int i = 0; i < size; i++) {
                GpsPointTable.insertPoint(tableName, db, pointList.get(i));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Throwable t) {
            t.printStackTrace();
            LogHelper.error("TableGPSPoint", "insertable1 " + t.getMessage());
        }
        pointList.clear();
    }

    public static void insertPoint(String tableName, SQLiteDatabase db, TrackPoint point) {
        try {
            ContentValues values = new ContentValues();
            values.put("time", point.time);
            values.put("gps_sign", point.gpsSign);
            values.put("gaode_glatitude", Double.toString(point.latitude));
            values.put("gaode_glongititude", Double.toString(point.longitude));
            // The cast truncates toward zero; for example, latitude 39.9087654 gives 39908765 and
            // -0.0000005 gives 0.
            values.put("baidu_glatitude", (long)(point.latitude * (1e6)));
            values.put("baidu_glongititude", (long)(point.longitude * (1e6)));
            values.put("intro", point.intro);

            db.insert(tableName, null, values);
        } catch (Throwable t) {
            t.printStackTrace();
            LogHelper.error("TableGPSPoint", "insertTable2 " + t.getMessage());
        }
    }


    /**
     * Returns null for a null cursor or one with no rows, and a non-empty list otherwise. In both
     * non-null cases the cursor is closed here, so callers must not reuse it.
     */
    public static List<TrackPoint> readPoints(Cursor c, int maxCount) {
        if (c == null) return null;

        List<TrackPoint> points = null;
        TrackPoint point;

        if (!c.moveToFirst()) {
            c.close();
            return points;
        }

        points = new ArrayList<TrackPoint>();
        int idPointId = c.getColumnIndex("point_id");
        int idTime = c.getColumnIndex("time");
        int idGpsSign = c.getColumnIndex("gps_sign");
        int idGaodeLatitude = c.getColumnIndex("gaode_glatitude");
        int idGaodeLongititude = c.getColumnIndex("gaode_glongititude");

        int idIntro = c.getColumnIndex("intro");

        do {
            point = new TrackPoint();

            point.pointId = c.getLong(idPointId);
            point.time = c.getLong(idTime);
            point.gpsSign = c.getString(idGpsSign);
            // intro is parsed only when it is non-empty, so points without it keep altitude 0 and
            // resume false.
            if (!TextUtils.isEmpty(c.getString(idIntro))) {
                point.parseIntro(c.getString(idIntro));
            }

            // Coordinates come from the string columns, which the schema defaults to '0', so
            // Double.valueOf gets a parseable value even for rows written without them.
            point.latitude = Double.valueOf(c.getString(idGaodeLatitude));
            point.longitude = Double.valueOf(c.getString(idGaodeLongititude));

            points.add(point);
        } while (c.moveToNext());

        c.close();

        return points;
    }


}
