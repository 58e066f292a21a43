/*
 * Holds one change entry read from a JSON object. It copies the ts, title, change, subtitle,
 * description and extra_info keys into public fields.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ChangeInfo implements Serializable {
    public long timestamp;
    public String title;
    public int change;
    public String subtitle; // 副标题
    public String description; // 描述
    public String extraInfo;

    public void parseJson(JSONObject json) {
        // A null object leaves every field at its prior value. Missing keys give 0 or an empty
        // string.
        if (json == null) {
            return;
        }
        timestamp = json.optLong("ts");
        title = json.optString("title");
        change = json.optInt("change");
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        extraInfo = json.optString("extra_info");
    }
}
