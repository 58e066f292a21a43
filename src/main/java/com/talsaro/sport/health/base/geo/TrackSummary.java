/*
 * Holds the begin and end time, distance and GPS validity of a track, and maps them to and from
 * JSON using m_-prefixed keys.
 */
package com.talsaro.sport.health.base.geo;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackSummary {
    public long beginTime;
    public long endTime;
    public long distance;
    public boolean gpsValid = true;

    public TrackSummary() {}

    public TrackSummary(JSONObject o) {
        if (o != null) {
            beginTime = o.optLong("m_lBeginTime");
            endTime = o.optLong("m_lEndTime");
            distance = o.optLong("m_lDistance");
            // The stored flag is inverted: 0 means valid and any other value means lost, and a
            // missing key reads as valid.
            gpsValid = o.optInt("m_bLostGPS", 0) == 0;
        }
    }

    /**
     * Writes gpsValid back inverted as m_bLostGPS to match the constructor, and returns null if a
     * put fails.
     */
    public static JSONObject toJson(TrackSummary o) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("m_lBeginTime", o.beginTime);
            ret.put("m_lEndTime", o.endTime);
            ret.put("m_lDistance", o.distance);
            ret.put("m_bLostGPS",o.gpsValid ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

}
