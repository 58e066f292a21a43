/*
 * Holds one run feed entry that parseJson reads from a JSON object; every key is optional, so a
 * missing one leaves 0, an empty string or false.
 */
package com.talsaro.sport.health.base.entity.run.info;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONObject;

public class RunFeedItem extends JsonEntity {

    public int likeCount;
    public String userNick;
    public boolean liked;
    public long runTs;
    public int rewardPeople;
    public int distance;

    @Override
    public void parseJson(JSONObject jsonObject) {
        likeCount=jsonObject.optInt("like_cnt");
        userNick=jsonObject.optString("user_nick");
        // liked is true only when like_flag is exactly 1; 0, 2 or a missing key all give false.
        liked=jsonObject.optInt("like_flag")==1;
        runTs=jsonObject.optLong("run_ts");
        rewardPeople=jsonObject.optInt("reward_people");
        distance=jsonObject.optInt("distance");
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
