/*
 * Parses a ranking payload into the caller's own entry, myInfo, and a list of friends. All entries
 * are RankUser rows with item type 0. myInfo is always marked as the user itself and as not liked,
 * whatever the payload says. Friends take those two flags from the "me" and "i_like" keys.
 */
package com.talsaro.sporti.bean;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class RankInfo extends JsonEntity {

    static public final class RankUser implements MultiItemEntity {
        public int type;
        public String avatar;
        public String nick;
        public int isMe; ///< 是否是用户自己 0-否 1-是
        public int iLike;  ///< 用户是否点赞过 0-未点赞 1-已点赞
        public int likes; ///< 点赞数
        public int rank; ///< 排名
        public long userId;
        public int sport; ///< 运动步数、跑步公里数

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * Stays null until a parse finds "my_info".
     */
    public RankUser myInfo;
    public LinkedList<RankUser> friends = new LinkedList<RankUser>();

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data == null){
            return;
        }

        JSONObject myJson = data.optJSONObject("my_info");
        if (myJson == null) {
            // Without "my_info" the method returns before it reads "friends_list", so friends
            // keeps its earlier contents.
            return;
        }
        myInfo = new RankUser();
        myInfo.isMe = 1;
        myInfo.nick = myJson.optString("nick");
        myInfo.iLike = 0;
        myInfo.userId = myJson.optLong("user_id");
        myInfo.likes = myJson.optInt("likes");
        myInfo.sport = myJson.optInt("sport");
        myInfo.avatar = myJson.optString("avatar");
        myInfo.type = 0;
        myInfo.rank = myJson.optInt("rank");

        JSONArray array = data.optJSONArray("friends_list");
        if (array != null) {
            int len = array.length();
            if (len > 0) {
                // Cleared only when the new array has at least one element; an absent or empty
                // array keeps the previous friends.
                friends.clear();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    RankUser user = new RankUser();
                    // The friends list can also contain the caller, as flagged by "me"; missing
                    // flags default to 0.
                    user.isMe = obj.optInt("me");
                    user.nick = obj.optString("nick");
                    user.iLike = obj.optInt("i_like");
                    user.userId = obj.optLong("user_id");
                    user.likes = obj.optInt("likes");
                    user.sport = obj.optInt("sport");
                    user.avatar = obj.optString("avatar");
                    user.type = 0;
                    user.rank = obj.optInt("rank");
                    friends.add(user);
                }
            }
        }
    }
}
