/*
 * Reads day and sport counts from JSON, defaulting each to 0.
 */
package com.talsaro.sport.history.entity;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONObject;

public class ShareRecordData extends JsonEntity {
    public int dayCnt;
    public int sportNum;

    @Override
    public void parseJson(JSONObject data) {
        // Null input keeps the previous values.
        if(data==null){
            return;
        }
        this.dayCnt = data.optInt("day_cnt", 0);
        this.sportNum = data.optInt("sport_num", 0);
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
