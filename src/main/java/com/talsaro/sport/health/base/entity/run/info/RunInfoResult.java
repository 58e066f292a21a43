/*
 * Reads a run summary response from JSON: status fields, totals for count, time, distance by kind
 * and steps, plus a list of RunRecord entries. parseJson fills everything in one pass with optInt
 * and optLong, so absent keys read as 0 and msg as an empty string. Only the count and the record
 * list have getters, and toString prints the other fields except the two step totals.
 */
package com.talsaro.sport.health.base.entity.run.info;

import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.entity.run.RunRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunInfoResult extends JsonEntity {
    private int code;
    private int flag;
    private String msg;
    private long totalCnt;
    private long totalCostTime;
    private long totalDistance;
    private long outdoorDistance;
    private long indoorDistance;
    private long autorecordDistance;
    private long totalSteps;
    private long maxDaySteps;
    private List<RunRecord> infos;

    public RunInfoResult() {
    }

    @Override
    public String toString() {
        return "RunInfoResult [code=" + code + ", flag=" + flag + ", msg=" + msg + ", total_cnt=" + totalCnt + ", total_cost_time=" + totalCostTime + ", total_distance=" + totalDistance + ", outdoor_distance=" + outdoorDistance + ", indoor_distance=" + indoorDistance + ", autorecord_distance=" + autorecordDistance + ", infos=" + infos + "]";
    }

    public int getTotalCount() {
        // Narrows the long to int and keeps the low 32 bits, so a total_cnt of 2147483648 comes
        // back as -2147483648.
        return (int) totalCnt;
    }

    public List<RunRecord> getInfos() {
        // Null when the response had no infos array, and an empty list when the array was empty.
        // The field itself is returned, so changes the caller makes show here.
        return this.infos;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        this.code = jsonObject.optInt("code");
        this.flag = jsonObject.optInt("flag");
        this.msg = jsonObject.optString("msg");
        this.totalCnt = jsonObject.optLong("total_cnt");
        this.totalCostTime = jsonObject.optLong("total_cost_time");
        this.totalDistance = jsonObject.optLong("total_distance");
        this.outdoorDistance = jsonObject.optLong("outdoor_distance");
        this.indoorDistance = jsonObject.optLong("indoor_distance");
        this.autorecordDistance = jsonObject.optLong("autorecord_distance");
        this.totalSteps = jsonObject.optLong("total_steps");
        this.maxDaySteps = jsonObject.optLong("max_day_steps");
        JSONArray jarray = jsonObject.optJSONArray("infos");
        // When infos is absent, the previous list stays in place, or null on a fresh object.
        // Otherwise a new list replaces it.
        if (jarray != null) {
            int len = jarray.length();
            this.infos = new ArrayList<RunRecord>();
            for (int i = 0; i < len; i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // still handed to RunRecord and added. The list length therefore always equals the
                // array length.
                JSONObject jobj = jarray.optJSONObject(i);
                this.infos.add(new RunRecord(jobj));
            }
        }

        this.autorecordDistance = jsonObject.optLong("autorecord_distance");
    }
}
