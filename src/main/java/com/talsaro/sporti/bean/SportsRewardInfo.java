/*
 * Parses data.sports_reward_list into RewardItem rows holding a date, step and run targets and a
 * percent. Items are appended to rewards without clearing, and a missing or empty list adds
 * nothing.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportsRewardInfo extends JsonEntity implements Serializable {
    public LinkedList<RewardItem> rewards = new LinkedList<RewardItem>();

    @Override
    public void parseJson(JSONObject obj) {
        if (obj != null){
            JSONObject data = obj.optJSONObject("data");
            if (data != null){
                JSONArray list = data.optJSONArray("sports_reward_list");
                if (list != null){
                    int size = list.length();
                    if (size > 0){
                        for (int i = 0; i < size; i++) {
                            RewardItem item = new RewardItem();
                            JSONObject obj1 = list.optJSONObject(i);
                            item.date = obj1.optString("date");
                            item.stepsTarget = obj1.optInt("steps_target");
                            item.runTarget = obj1.optInt("run_target");
                            // percent comes from the per key; a missing key gives 0.
                            item.percent = obj1.optInt("per");
                            rewards.add(item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * Serializable like the outer class, whose rewards list holds these items.
     */
    public static class RewardItem implements MultiItemEntity, Serializable {
        public int stepsTarget;
        public int runTarget;
        public int percent;
        public String date;

        @Override
        public int getItemType() {
            // Fixed at 0, so every row uses the same adapter view type.
            return 0;
        }
    }
}
