/*
 * Parses a group member response into a member list, an apply list, an owner entry, an invite
 * message and a member count. Each parseJson call starts with new empty lists, so list contents
 * never carry over between calls. memberList collects three arrays in fixed order, res_list then
 * user_list then members_list, and tags each item with an itemType for the multi-type adapter.
 * apply_list goes to applyList. A parse error is caught and printed, keeping whatever was added
 * before it.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberInfo extends JsonEntity {

    public LinkedList<MemberItem> applyList;
    public LinkedList<MemberItem> memberList;
    public MemberItem owner;
    public String inviteMsg;
    /**
     * Kept from earlier parses unless the response carries a members value above 0.
     */
    public long memberCount;

    @Override
    public void parseJson(JSONObject obj) {
        // The lists are replaced before the try block, so they are non-null even when obj is null
        // or parsing fails.
        applyList = new LinkedList<MemberItem>();
        memberList = new LinkedList<MemberItem>();

        try {
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                this.inviteMsg = data.optString("invite_msg");
                JSONArray array = data.optJSONArray("res_list");
                if (array != null) {
                    if (array.length() > 0) {
                        // getJSONObject throws a JSONException for an entry that is not an object.
                        // The catch below then ends the whole parse there, so later arrays and the
                        // owner are not read.
                        for (int i = 0; i < array.length(); i++) {
                            MemberItem item = new MemberItem();
                            item.itemType = 9;
                            item.nick = array.getJSONObject(i).optString("nick");
                            item.avatar = array.getJSONObject(i).optString("avatar");
                            item.userId = array.getJSONObject(i).optLong("user_id");
                            memberList.add(item);
                        }
                    }
                }

                JSONArray userArray = data.optJSONArray("user_list");
                if (userArray != null) {
                    if (userArray.length() > 0) {
                        for (int i = 0; i < userArray.length(); i++) {
                            MemberItem item = new MemberItem();
                            item.itemType = 10;
                            item.nick = userArray.getJSONObject(i).optString("nick");
                            item.avatar = userArray.getJSONObject(i).optString("avatar");
                            item.userId = userArray.getJSONObject(i).optLong("user_id");
                            item.energy = userArray.getJSONObject(i).optString("energy");
                            // position is 1-based by array order: the third user_list entry gets
                            // position 3.
                            item.position = i + 1;
                            memberList.add(item);
                        }
                    }
                }

                JSONArray array2 = data.optJSONArray("apply_list");
                if (array2 != null) {
                    if (array2.length() > 0) {
                        for (int i = 0; i < array2.length(); i++) {
                            MemberItem item = new MemberItem();
                            item.itemType = 8;
                            item.nick = array2.getJSONObject(i).optString("nick");
                            item.avatar = array2.getJSONObject(i).optString("avatar");
                            item.userId = array2.getJSONObject(i).optLong("user_id");
                            // Only apply entries read steps, and only user_list entries read
                            // energy.
                            item.steps = array2.getJSONObject(i).optString("steps");
                            applyList.add(item);
                        }
                    }
                }

                JSONArray array3 = data.optJSONArray("members_list");
                if (array3 != null) {
                    if (array3.length() > 0) {
                        for (int i = 0; i < array3.length(); i++) {
                            MemberItem item = new MemberItem();
                            item.itemType = 9;
                            item.nick = array3.getJSONObject(i).optString("nick");
                            item.avatar = array3.getJSONObject(i).optString("avatar");
                            item.userId = array3.getJSONObject(i).optLong("user_id");
                            memberList.add(item);
                        }
                    }
                }

                // The owner is kept apart from memberList, with visible false and isOwner true.
                // owner is left unchanged when owner_info is absent.
                JSONObject owner1 = data.optJSONObject("owner_info");
                if (owner1 != null) {
                    owner = new MemberItem();
                    owner.itemType = 9;
                    owner.nick = owner1.optString("nick");
                    owner.avatar = owner1.optString("avatar");
                    owner.userId = owner1.optLong("user_id");
                    owner.visible = false;
                    owner.isOwner = true;
                }

                long count = data.optLong("members");
                // A count of 0, a negative count or a missing key leaves memberCount unchanged.
                if (count > 0) {
                    this.memberCount = count;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * count, score, checked, subItems and extraItems are not set by parseJson and keep their
     * defaults there.
     */
    public static final class MemberItem implements MultiItemEntity {

        public int count = 0;

        public String avatar;
        public String nick;
        public String steps;
        public String energy;
        public boolean isOwner;//是否为群主
        public boolean visible = true;
        public LinkedList<MemberItem> subItems;
        public LinkedList<MemberItem> extraItems;
        public int score = 0;
        public int itemType = 0;
        public int position = 0;
        public int checked = 0;

        public long userId = 0;

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
