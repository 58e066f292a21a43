/*
 * Reads a user's social counters from a response's data object: follow, friend and fan totals, new
 * counts of each, likes and unread messages.
 */
package com.talsaro.sporti.bean;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class UserStats extends JsonEntity {
    public int newFollow;
    public int newFriends;
    public int newFans;
    public int followNum;
    public int friendsNum;
    public int fansNum;
    public int likes;
    public int unreadMsg;
    /**
     * Not filled by parseJson, so it keeps its default of 0 or a value set directly.
     */
    public int isFollowed;


    public UserStats() {

    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // A missing data object returns early and leaves every counter at its previous value.
        if (data == null) {
            return;
        }
        followNum = data.optInt("follow_num");
        friendsNum = data.optInt("friends_num");
        likes = data.optInt("likes");
        fansNum = data.optInt("fans_num");
        newFollow = data.optInt("new_follow");
        newFriends = data.optInt("new_friends");
        newFans = data.optInt("new_fans");
        unreadMsg = data.optInt("unread_msg");
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
