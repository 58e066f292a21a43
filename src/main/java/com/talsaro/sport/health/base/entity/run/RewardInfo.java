/*
 * Holds one reward entry whose fields are filled from a JSON object according to a numeric type
 * passed by the caller. Each type reads its own set of keys; fields a type does not read keep
 * their defaults.
 */
package com.talsaro.sport.health.base.entity.run;

import java.io.Serializable;

import org.json.JSONObject;

public class RewardInfo implements Serializable {
    private int type;//1:今日奖励,2:分享奖励
    public int switchOn;
    /**
     * Set for types 3, 4 and 11; stays 0 for the others.
     */
    public int integral;
    private String totalReward;//解析type1
    private String rewardUser;//解析type1

    /**
     * Filled only for type 4.
     */
    public String inviteUser;

    public RewardInfo() {
    }

    /**
     * A null object returns before the type is set, leaving type 0 and every field at its default.
     * An unknown type records the type but reads no fields.
     */
    public RewardInfo(JSONObject jsonObject, int type) {
        if (jsonObject == null) {
            return;
        }
        this.type = type;
        switch (type) {
            case 1:
                totalReward = jsonObject.optString("today_total_reward");
                rewardUser = jsonObject.optString("today_reward_user");
                switchOn = jsonObject.optInt("switch");
                break;
            case 2:
                switchOn = jsonObject.optInt("switch");
                break;
            case 3:
                switchOn = jsonObject.optInt("switch");
                integral = jsonObject.optInt("invite_integral");
                break;
            case 4:
                inviteUser = jsonObject.optString("invite_user");
                integral = jsonObject.optInt("invitee_integral");
                // Type 4 reads no switch key and is marked on without a condition.
                switchOn = 1;
                break;
            case 11:
                switchOn = jsonObject.optInt("switch");
                integral = jsonObject.optInt("integral");
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTotalReward() {
        return totalReward;
    }

    public String getRewardUser() {
        return rewardUser;
    }

    @Override
    public String toString() {
        return "Reward";
    }
}
