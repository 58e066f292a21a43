/*
 * Reads wallet state from a response's data object: balance, integral, whether applying is
 * allowed, and the description, schedule and notice texts.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class WalletInfo extends JsonEntity implements Serializable {
    public int balance;
    public String noticeInfo;
    /**
     * Stored as the raw int from can_apply; a missing key gives 0.
     */
    public int canApply;
    public String description;
    public String withdrawSchedule;
    public int integral;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // Without a data object, every field keeps its previous value. Missing keys inside the
        // data object give 0 or an empty string.
        if (data == null) {
            return;
        }
        balance = data.optInt("balance");
        canApply = data.optInt("can_apply");
        description = data.optString("description");
        withdrawSchedule = data.optString("withdraw_schedule");
        noticeInfo = data.optString("notice_info");
        integral = data.optInt("integral");
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
