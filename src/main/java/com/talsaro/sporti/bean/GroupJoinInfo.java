/*
 * Reads a group join response into two optional JoinData records, one from data.join_data and one
 * from data.member_data, plus owner details for the join record. Each record is built only when
 * its object is present and has at least one key. On a fresh instance, an absent or empty object
 * leaves the field null. The two records read different key sets: only joinData gets join_status
 * and owner_info, and only memberData gets change_task_switch.
 */
package com.talsaro.sporti.bean;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONObject;

public class GroupJoinInfo extends JsonEntity {
    public JoinData joinData;
    public JoinData memberData;

    /**
     * A null argument or missing data object leaves both fields as they were.
     */
    @Override
    public void parseJson(JSONObject object) {
        if (object != null) {
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                JSONObject join = data.optJSONObject("join_data");
                if (join != null) {
                    // An empty join_data object {} is treated as absent and creates no joinData.
                    if (join.length() > 0) {
                        joinData = new JoinData();
                        // The info field comes from the info2 key, not a key named info.
                        joinData.info = join.optString("info2");
                        joinData.title = join.optString("title");
                        joinData.groupName = join.optString("group_name");
                        joinData.headFigure = join.optString("head_figure");
                        joinData.icon = join.optString("icon");
                        joinData.isOwner = join.optInt("is_owner");
                        joinData.target = join.optInt("target");
                        joinData.taskId = join.optInt("task_id");
                        joinData.energy = join.optInt("energy");
                        joinData.groupId = join.optInt("group_id");
                        joinData.joinType = join.optInt("join_type");
                        joinData.joinStatus = join.optInt("join_status");
                        // owner stays null when owner_info is absent, so readers must check it
                        // before use.
                        JSONObject owner = join.optJSONObject("owner_info");
                        if (owner != null) {
                            joinData.owner = new OwnerInfo();
                            joinData.owner.avatar = owner.optString("avatar");
                            joinData.owner.nick = owner.optString("nick");
                            joinData.owner.sex = owner.optInt("sex");
                            joinData.owner.userId = owner.optLong("user_id");
                        }
                    }

                }

                JSONObject member = data.optJSONObject("member_data");
                if (member != null) {
                    if (member.length() > 0) {
                        memberData = new JoinData();
                        memberData.info = member.optString("info2");
                        memberData.title = member.optString("title");
                        memberData.groupName = member.optString("group_name");
                        memberData.headFigure = member.optString("head_figure");
                        memberData.icon = member.optString("icon");
                        memberData.isOwner = member.optInt("is_owner");
                        memberData.target = member.optInt("target");
                        memberData.taskId = member.optInt("task_id");
                        memberData.energy = member.optInt("energy");
                        memberData.groupId = member.optInt("group_id");
                        memberData.joinType = member.optInt("join_type");

                        memberData.changeTaskSwitch = member.optInt("change_task_switch");//成员修改任务开关
                    }
                }


            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * The defaults target 100 and energy 0 survive only on instances built outside parseJson.
     * parseJson assigns optInt results, which are 0 for a missing key. Example: a join_data
     * without target yields target 0, not 100.
     */
    public static final class JoinData {
        public int isOwner;
        public String headFigure;
        public long groupId;
        public String groupName;
        public String info;
        public String title;
        public String icon;
        public int target = 100;
        public int taskId;
        public int energy = 0;
        public int joinType;
        public int joinStatus;
        /**
         * Set only on memberData; on joinData it stays 0.
         */
        public int changeTaskSwitch;

        public OwnerInfo owner;
    }

    public static final class OwnerInfo {
        public String nick;
        public String avatar;
        public int sex;
        public long userId;
    }
}
