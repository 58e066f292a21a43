/*
 * Parses a home screen payload from "data": step and run targets, a profile, social counters and a
 * list of daily sport records. userInfo and socialInfo are created only when their objects are
 * present, so otherwise they stay null. Daily records are appended to sportsList in array order,
 * and then the whole list is reversed, so the last array element comes first. Missing targets read
 * as 0.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportHome extends JsonEntity implements Serializable{

    /**
     * Profile fields are copied one to one from "user_info"; countryCode comes from the "cy" key.
     */
    public final static class UserInfo2 implements Serializable{
        public String familyName;
        public String firstName;
        public String currency;
        public String nick;
        public String countryCode;
        public String birthday;
        public String avatar;
        public int sex;
        public int privacySwitch;
        public long userId;
        public String location;
    }

    /**
     * One day's record; localDate is kept as the raw "local_date" string.
     */
    public final static class DailySport implements Serializable{
        public String localDate;
        public int runDistance;              ///< 当日跑步公里数
        public int steps;                   ///< 当日运动步数
    }

    public UserInfo2 userInfo;
    public UserStats socialInfo;
    public int stepTarget;
    public int runTarget;
    /**
     * Not cleared by parseJson, so a second parse appends new days and the reverse then applies to
     * the combined list. For example, days a1, a2 followed by b1, b2 end as b2, b1, a1, a2.
     */
    public LinkedList<DailySport> sportsList = new LinkedList<DailySport>();
    @Override
    public void parseJson(JSONObject json) {
        if(json == null){
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data == null){
            return;
        }
        stepTarget = data.optInt("step_target");
        runTarget = data.optInt("run_target");
        JSONObject userInfoJson = data.optJSONObject("user_info");
        if(userInfoJson != null){
            userInfo = new UserInfo2();
            userInfo.familyName = userInfoJson.optString("family_name");
            userInfo.firstName = userInfoJson.optString("first_name");
            userInfo.currency = userInfoJson.optString("currency");
            userInfo.nick = userInfoJson.optString("nick");
            userInfo.countryCode = userInfoJson.optString("cy");
            userInfo.birthday = userInfoJson.optString("birthday");
            userInfo.avatar = userInfoJson.optString("avatar");
            userInfo.sex = userInfoJson.optInt("sex");
            userInfo.privacySwitch = userInfoJson.optInt("privacy_switch");
            userInfo.userId = userInfoJson.optLong("user_id");
            userInfo.location = userInfoJson.optString("location");
        }
        JSONObject socialJson = data.optJSONObject("social_info");
        if(socialJson != null){
            socialInfo = new UserStats();
            socialInfo.followNum = socialJson.optInt("follow_num");
            socialInfo.friendsNum = socialJson.optInt("friends_num");
            socialInfo.likes = socialJson.optInt("likes");
            socialInfo.fansNum = socialJson.optInt("fans_num");
            socialInfo.newFollow = socialJson.optInt("new_follow");
            socialInfo.newFriends = socialJson.optInt("new_friends");
            socialInfo.newFans = socialJson.optInt("new_fans");
            // isFollowed takes its value from the "is_followed" key.
            socialInfo.isFollowed = socialJson.optInt("is_followed");
        }
        JSONArray sports = data.optJSONArray("sports_infos");
        if(sports != null){
            int length = sports.length();
            // An empty array returns early; this is the method's last step, so nothing else is
            // skipped.
            if(length <= 0){
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject obj = sports.optJSONObject(i);
                DailySport sport = new DailySport();
                sport.localDate = obj.optString("local_date");
                sport.runDistance = obj.optInt("run_distance");
                sport.steps = obj.optInt("steps");
                sportsList.add(sport);
            }
            // Example: if "sports_infos" lists days d1, d2, d3, sportsList ends as d3, d2, d1.
            Collections.reverse(sportsList);
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
