/*
 * Reads an integer cheat status and a date string from the JSON object passed to the constructor,
 * with getters for both.
 */
package com.talsaro.sporti.bean;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class CheatInfo extends JsonEntity {

    private int cheatStatus;
    /**
     * Given an initial value so getLastCheatDate does not return null when the constructor
     * receives a null object.
     */
    private String lastCheatDate = "";

    public CheatInfo(JSONObject data)  {
    	parseJson(data);
    }

    @Override
    public void parseJson(JSONObject json) {
        if(json == null){
            return;
        }
        cheatStatus = json.optInt("cheat_status");
        lastCheatDate = json.optString("last_cheat_date");
    }

    public int getCheatStatus() {
        return cheatStatus;
    }

    public String getLastCheatDate() {
        return lastCheatDate;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
