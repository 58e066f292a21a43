/*
 * Abstract base that parses a ranking response into the caller's own entry, a list of ranked
 * users, a last record id and cheat details. parseJson must set rankDate first, then myInfo, and
 * only then call loadRankUsers. This order matters because every RankUser takes rankDate as its
 * extra and the list places myInfo ahead of the others. myInfo gets view type 1 and the other
 * users view type 2.
 */
package com.talsaro.sporti.bean;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RankInfo2 extends JsonEntity{

    private String rankDate = "";
    private RankUser myInfo;
    private List<RankUser> rankUsers = new ArrayList<>();
    private long lastRecordId;
    private CheatInfo cheatInfo;

    public String getRankDate() {
        return rankDate;
    }

    public RankUser getMyInfo() {
        return myInfo;
    }

    public List<RankUser> getRankUsers() {
        return rankUsers;
    }

    public long getLastRecordId() {
        return lastRecordId;
    }

    public void setLastRecordId(long lastRecordId) {
        this.lastRecordId = lastRecordId;
    }

    public CheatInfo getCheatInfo() {
        return cheatInfo;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
       // A null argument returns at once, leaving all fields as they were.
       if (jsonObject == null) {
            return;
        }
        rankDate = jsonObject.optString("rank_date");
        // 解析自己的信息
        JSONObject oMyInfo = jsonObject.optJSONObject("my_info");
        myInfo = new RankUser(oMyInfo);
        myInfo.setViewType(1);
        myInfo.setExtra(getRankDate());
        lastRecordId = jsonObject.optLong("last_record_id");
        // 解析用户列表
        loadRankUsers(jsonObject);
        // 解析作弊对象
        JSONObject oCheat = jsonObject.optJSONObject("cheat_info");
        cheatInfo = new CheatInfo(oCheat);
    }

    private void loadRankUsers(JSONObject jsonObject) {
        JSONArray aRankUsers = jsonObject.optJSONArray("rank_user_infos");
        // myInfo goes in before this call's ranked users. The list is appended to, not cleared, so
        // entries from earlier parses stay in front.
        rankUsers.add(myInfo);
        if (aRankUsers != null) {
            for (int i = 0; i < aRankUsers.length(); i++) {
                JSONObject oRankUser = aRankUsers.optJSONObject(i);
                RankUser rankUser = new RankUser(oRankUser);
                rankUser.setViewType(2);
                rankUser.setExtra(getRankDate());
                rankUsers.add(rankUser);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
