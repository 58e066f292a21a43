/*
 * Adds full reload and page-by-page appending on top of the parent's rank parsing.
 */
package com.talsaro.sporti.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankList extends RankInfo2 {

    public void loadRankUsers(JSONObject object) {
        // Cleared first, so a reload starts from an empty list, whereas loadMore keeps the
        // existing users.
        getRankUsers().clear();
        super.parseJson(object);
    }

    public void loadMore(JSONObject object) {
        // Each new user gets view type 2 and is appended after the existing ones; last_record_id
        // is saved afterwards and is 0 when absent.
        JSONArray arr = object.optJSONArray("rank_user_infos");
        List<RankUser> moreUsers = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i ++) {
                JSONObject rankUser = arr.optJSONObject(i);
                RankUser user = new RankUser(rankUser);
                user.setViewType(2);
                moreUsers.add(user);
            }
        }
        getRankUsers().addAll(moreUsers);
        setLastRecordId(object.optInt("last_record_id"));
    }
}
