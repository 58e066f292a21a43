/*
 * Mutable holder for one map point's location readings. The accessors store and return values with
 * no checks or conversion. Fields start at 0 or null, except mode, which starts at 1.
 */
package com.talsaro.sport.health.base.entity.run.track;

import android.location.Location;

/**
 * 地图上的点
 */
public class TrackPoint {
    private float accuracy = 0.0f; // 精确度
    private String provider = null;
    private String address = null;
    private String name = null;
    private String city = null;
    /**
     * Latitude and longitude both default to 0, so a point that was never set reads as 0,0 rather
     * than as missing.
     */
    private double latitude = 0;
    private double longitude = 0;
    private double altitude = 0;
    private float bearing = 0;
    private float speed = 0;
    private String extra = null;
    private int flags = 0;
    private int mode = 1;
    private Location location = null;

    /**
     * Keeps a reference to the given Location object, not a copy of its values.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
