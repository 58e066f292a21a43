/*
 * Reads users from "data"."user_list" into users, copying the nickname, avatar, id and the
 * "is_followed" value into followed. Users are appended without clearing, so repeated parses into
 * one object accumulate. A missing level or an empty array returns with the list unchanged.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

/**
 用户列表
 */
public class UserList extends JsonEntity implements Serializable{

    public static class FollowUser implements Serializable{
        public long userId;
        public String nick;
        public String avatar;
        /**
         * Raw integer from "is_followed", 0 when the key is missing.
         */
        public int followed;
    }

    /**
     * Created with the object, so it is empty rather than null when parsing stops early.
     */
    public LinkedList<FollowUser> users = new LinkedList<FollowUser>();

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data == null){
            return;
        }
        JSONArray userArr = data.optJSONArray("user_list");
        if(userArr == null){
            return;
        }
        int len = userArr.length();
        if(len <= 0){
            return;
        }
        for (int i = 0; i < len; i++) {
            JSONObject user = userArr.optJSONObject(i);
            FollowUser followUser = new FollowUser();
            followUser.nick = user.optString("nick");
            followUser.avatar = user.optString("avatar");
            followUser.userId = user.optLong("user_id");
            followUser.followed = user.optInt("is_followed");
            users.add(followUser);
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
