/*
 * Reward summary parsed from JSON: like count, number of people who gave a reward, total amount as
 * a formatted string, and one RewardDetailInfo per element of the infos array.
 */
package com.talsaro.sport.history.entity;

import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.util.RoundingDecimalFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardInfo extends JsonEntity {


    private final String kInfos = "infos";
    private final String kLikeCnt = "like_cnt";
    private final String kRewardPeople = "reward_people";
    private final String kRewardMoney = "reward_money";
    public int likeNum;
    public int rewardPeople;
    public String rewardMoney;
    public List<RewardDetailInfo> details;
    private DecimalFormat format = new RoundingDecimalFormat("##.##", true);


    /**
     * The list is created here so parseJson can append to it without a null check.
     */
    public RewardInfo(){
        details = new ArrayList<>();
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        if(jsonObject==null) return;
        likeNum = jsonObject.optInt(kLikeCnt);
        rewardPeople = jsonObject.optInt(kRewardPeople);
        // Uses the same divide-by-100 conversion as the detail entries, so 305 becomes 3.05.
        rewardMoney = format.format(jsonObject.optInt(kRewardMoney)/100.0f);
        JSONArray array = jsonObject.optJSONArray(kInfos);
        // Without an infos array the summary fields are still set and details is left as it was.
        if(array==null) return;
        int size = array.length();
        // Appends without clearing, so parsing twice doubles the entries; elements that are not
        // objects still add an entry with default fields.
        for(int i=0;i<size;i++){
            details.add(new RewardDetailInfo(array.optJSONObject(i)));
        }
    }

    @Override
    public JSONObject toJson() {

        return null;
    }
}
