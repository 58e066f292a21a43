/*
 * Holds one lucky-spin status snapshot; fromJson copies six fields from a JSON object with optInt
 * and optLong, so a missing or non-numeric key becomes 0.
 */
package com.talsaro.sporti.bundle.luckspan;

import org.json.JSONObject;

public class LuckySpanState {

    public int maxTimes;

    public int interval;

    public long timestamp;

    public int timesUsed;

    public int points;

    /**
     * The presenter counts this down as seconds before reloading status.
     */
    public int remainingTime;

    public static LuckySpanState fromJson(JSONObject object) {
        LuckySpanState state = new LuckySpanState();

        state.maxTimes = object.optInt("max_times");
        state.interval = object.optInt("interval");
        state.timestamp = object.optLong("ts");
        state.timesUsed = object.optInt("times");
        state.points = object.optInt("integral");
        state.remainingTime = object.optInt("remaining");

        return state;
    }
}
