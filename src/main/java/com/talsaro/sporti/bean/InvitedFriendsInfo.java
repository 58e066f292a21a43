/*
 * Parses a list of invited friends from data.friends_list into FriendItem rows for a multi-type
 * list. The list is replaced only when the response has a non-empty friends_list. A missing or
 * empty array leaves the earlier friends in place.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitedFriendsInfo extends JsonEntity {

    public LinkedList<FriendItem> friends = new LinkedList<>();

    @Override
    public void parseJson(JSONObject data) {

        if (data != null) {
            JSONObject obj = data.optJSONObject("data");
            if (obj != null) {
                JSONArray array = obj.optJSONArray("friends_list");
                if (array != null) {
                    int size = array.length();
                    if (size > 0) {
                        friends.clear();

                        for (int i = 0; i < size; i++) {
                            JSONObject child = array.optJSONObject(i);
                            FriendItem item = new FriendItem();
                            // Every parsed row gets type 0, so getItemType returns 0 for all of
                            // them.
                            item.type = 0;
                            item.nick = child.optString("nick");
                            item.userId = child.optLong("user_id");
                            item.phone = child.optString("phone");
                            item.currencyName = child.optString("currency_name");
                            item.inviteDate = child.optString("invite_date");
                            // inviteReward and inviteDate stay as strings, with currencyName read
                            // separately; missing keys give empty strings.
                            item.inviteReward = child.optString("invite_reward");
                            friends.add(item);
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

    public static final class FriendItem implements MultiItemEntity {
        public int type;
        public String nick;
        public String phone;
        public String inviteDate;
        public String inviteReward;
        public String currencyName;
        public long userId;
        /**
         * selected is not read from JSON; it starts false on each new item.
         */
        public boolean selected;

        @Override
        public int getItemType() {
            return type;
        }
    }
}
