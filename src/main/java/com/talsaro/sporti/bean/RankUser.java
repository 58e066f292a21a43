/*
 * Holds one ranking entry parsed from JSON, with getters for each field and setters for the view
 * type, status, like count and extra text. The view type is not part of the JSON: a() returns
 * whatever setViewType last stored, which is 0 by default.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.b.a_2;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class RankUser extends JsonEntity implements a_2 {
    private int viewType;
    private int userId;
    private long steps;
    private int rank;
    /**
     * Strings start empty, so a user built from null JSON, such as RankPage's self entry, returns
     * an empty string rather than null from these getters.
     */
    private String avatar = ""; // 用户头像
    private String nick = ""; // 用户昵称
    private int age;
    private int sex;
    private String cy = ""; // 所在地
    private long likeNum; // 点赞数
    private String inviteCode = ""; // 好友邀请码
    /**
     * Never read from JSON; only setExtra fills it.
     */
    private String extra; // 额外内容
    private int status;

    public RankUser(JSONObject json) {
        parseJson(json);
    }

    @Override
    public void parseJson(JSONObject json) {
        // Null JSON leaves every field at its default, which is why the constructor accepts null.
        if (json == null) {
            return;
        }
        userId = json.optInt("user_id");
        // steps and likeNum are long fields but are read with optInt, so their values are limited
        // to the int range.
        steps = json.optInt("steps");
        rank = json.optInt("rank");
        avatar = json.optString("avatar");
        nick = json.optString("nick");
        age = json.optInt("age");
        sex = json.optInt("sex");
        cy = json.optString("cy");
        likeNum = json.optInt("like_num");
        inviteCode = json.optString("invite_code");
        status = json.optInt("status");
    }

    @Override
    public int a() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getUserId() {
        return userId;
    }

    public long getSteps() {
        return steps;
    }

    public int getRank() {
        return rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick() {
        return nick;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getCy() {
        return cy;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getStatus() {
        return status;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
