/*
 * One reward entry parsed from JSON: user id and nickname, detail type, timestamp, avatar URL, and
 * the reward amount as a formatted string.
 */
package com.talsaro.sport.history.entity;

import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.util.RoundingDecimalFormat;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class RewardDetailInfo extends JsonEntity {

    private final String kUserId = "user_id";
    private final String kUserNick = "user_nick";
    private final String kDetailType = "detail_type";
    private final String kReward = "reward";
    private final String kTs = "ts";
    private final String kHeadUrl = "head_url";
    public int user_id;
    public String userNick;
    public int detailType;
    public String rewardMoney;
    public long ts;
    public String headUrl;
    private DecimalFormat format = new RoundingDecimalFormat("##.##", true);

    public RewardDetailInfo(JSONObject jsonObject){
        parseJson(jsonObject);
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // A null object leaves every field at its default, with the strings null.
        if(jsonObject==null) return;
        user_id = jsonObject.optInt(kUserId);
        // optString gives an empty string for a missing key.
        userNick = jsonObject.optString(kUserNick);
        detailType = jsonObject.optInt(kDetailType);
        // The integer amount is divided by 100 before formatting with up to two decimals, so 1250
        // becomes 12.5.
        rewardMoney = format.format(jsonObject.optInt(kReward)/100.0f);
        ts = jsonObject.optLong(kTs);
        headUrl = jsonObject.optString(kHeadUrl);

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
