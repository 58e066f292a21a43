/*
 * Builds a ranking page on top of RankInfo2's rank user list. loadRankUsers puts a placeholder
 * self entry at the front with view type 3 before the parent parse, then reads the top user and
 * the rule messages. parseNextPage appends further users with view type 2 and stores the next
 * paging id.
 */
package com.talsaro.sporti.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankPage extends RankInfo2 {
    private RankUser selfUser;
    private RankUser topUser; // 榜首用户
    private List<String> ruleMsgs = new ArrayList<>();

    public void loadRankUsers(JSONObject json) {
        getRankUsers().clear();
        // Created from null, so every field keeps its default until it is filled elsewhere.
        selfUser = new RankUser(null);
        selfUser.setViewType(3);
        getRankUsers().add(selfUser);
        super.parseJson(json);
        topUser = new RankUser(json.optJSONObject("top_user_info"));
        parseRule(json);
    }

    private void parseRule(JSONObject json) {
        JSONObject ruleInfo = json.optJSONObject("rule_info");
        if (ruleInfo != null) {
            // Old rules are cleared only when rule_info is present; a response without it keeps
            // the previous rules.
            ruleMsgs.clear();
            JSONArray list = ruleInfo.optJSONArray("rule_msgs");
            if (list != null) {
                for (int i = 0; i < list.length(); ++i) {
                    ruleMsgs.add(list.optString(i));
                }
            }
        }
    }

    public void parseNextPage(JSONObject json) {
        JSONArray list = json.optJSONArray("rank_user_infos");
        List<RankUser> users = new ArrayList<>();
        if (list != null) {
            int size = list.length();
            for (int i = 0; i < size; ++i) {
                RankUser user = new RankUser(list.optJSONObject(i));
                user.setViewType(2);
                users.add(user);
            }
        }
        getRankUsers().addAll(users);
        // A missing last_record_id stores 0.
        setLastRecordId(json.optInt("last_record_id"));
    }

    public RankUser getTopUser() {
        return topUser;
    }

    public List<String> getRuleMsgs() {
        return ruleMsgs;
    }
}
