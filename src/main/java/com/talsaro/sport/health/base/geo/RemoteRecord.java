/*
 * A mutable holder with public fields and no logic. Every numeric column is a long, and extras
 * stays null until a caller sets it.
 */
package com.talsaro.sport.health.base.geo;

import org.json.JSONObject;

/**
 * One row of the local_remote table: a run's local and remote ids, totals and statuses.
 */
public class RemoteRecord {
    public long localId;
    public long remoteId;
    public long costTime;
    public long distance;
    /** Start time in seconds (column timeslamp). */
    public long timestamp;
    public long sportType;
    public long dataStatus;
    public long remoteStatus;
    public long gpsType;
    /** device_source, like_cnt, hiking_step. */
    public JSONObject extras;
    public String orderSource;
    public String orderId;
}
