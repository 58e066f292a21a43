/*
 * Represents a single GPS sample of a track, with time in seconds, movement values and an optional
 * intro JSON carrying altitude and a resume flag. setExtras writes intro from the fields and
 * parseIntro reads altitude and resume back, which is how GpsPointTable keeps these two values in
 * its intro column. toJson exports the point with its coordinates both plain and scaled by one
 * million.
 */
package com.talsaro.sport.health.base.geo;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackPoint extends GeoPoint {
    public long pointId = 0;
    /**
     * Seconds since the epoch; both constructors and updateTime set it from the clock divided by
     * 1000.
     */
    public long time = 0;
    public String gpsSign = "0.0"; //Android 精度
    public float altitude = 0; //海拔高度
    public float speed = 0; //速度
    public float accuracy; //精度
    public boolean resume = false;
    public boolean gpsLost = false;
    public String intro;// json:{altitude:0}

    public boolean autoPaused;

    public int sourceType;

    public int sensorCount;

    public long distance;

    public TrackPoint() {
        time = (System.currentTimeMillis() / 1000);
    }

    public TrackPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        time = (System.currentTimeMillis() / 1000);
    }

    /**
     * Always returns false, whatever setLostFlag was given.
     */
    public boolean isLost() {
        return false;
    }

    public void setLostFlag(boolean isLost) {
    }

    /**
     * The speed argument is stored in accuracy and, as text, in gpsSign; the speed field itself is
     * not changed.
     */
    public void updateSample(long time, float speed,float altitude) {
        this.accuracy = speed;
        this.time = time;
        this.altitude = altitude;
        this.gpsSign = String.valueOf(speed);
    }

    /**
     * intro is kept even when it is invalid JSON, in which case altitude and resume keep their
     * previous values. Missing keys give altitude 0 and resume false.
     */
    public void parseIntro(String intro) {
        this.intro = intro;
        if (intro == null) return;
        try {
            JSONObject o = new JSONObject(intro);
            altitude = (float) o.optDouble("altitude",0);
            resume = o.optInt("resume",0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The resume key is written only when true. For example, altitude 12.5 with resume gives
     * {"altitude":12.5,"resume":1}, and without resume gives {"altitude":12.5}. parseIntro reads a
     * missing key as false, so both forms round-trip. speed and sensorCount are not put in intro.
     */
    public void setExtras(float altitude,float speed,boolean resumeFlag,int sensorCount) {
        this.altitude = altitude;
        this.speed = speed;
        this.resume = resumeFlag;
        this.sensorCount = sensorCount;
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"altitude\":");
        sb.append(altitude);
        if (resumeFlag) {
            sb.append(",\"resume\":");
            sb.append(resumeFlag ? 1 : 0);
        }
        sb.append("}");
        this.intro = sb.toString();
    }

    public long getTime() {
        return time;
    }

    public void updateTime() {
        time = (System.currentTimeMillis() / 1000);
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("g", gpsSign);
            o.put("intro", intro);
            o.put("latitude", latitude);
            o.put("longitude", longitude);
            o.put("time",time);
            o.put("pointId",pointId);

            // a and b are the coordinates times one million as doubles, unlike the truncated
            // integers that GpsPointTable stores.
            o.put("a", latitude * 1e6);
            o.put("b", longitude * 1e6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
