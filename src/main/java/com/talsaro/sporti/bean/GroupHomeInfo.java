/*
 * Turns a group home response into group lists, ad banners and a create flag for multi-type list
 * adapters. parseJson takes one of two paths based on data.res_list. A non-empty res_list fills
 * recommendGroups and returns early, leaving ads and canCreate untouched. Otherwise myGroups and
 * ads are rebuilt from create_groups, join_groups and ads_list. One GroupItem object can sit in
 * both recommendGroups and myGroups, so a later change to its type shows in both lists.
 */
package com.talsaro.sporti.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupHomeInfo extends JsonEntity {

    /**
     * Filled on either path. On the res_list path items are appended without clearing. On the
     * other path it is cleared first and holds created groups ahead of joined ones.
     */
    public LinkedList<GroupItem> myGroups = new LinkedList<GroupItem>();
    public LinkedList<GroupItem> recommendGroups = new LinkedList<GroupItem>();
    public LinkedList<Ad2> ads = new LinkedList<Ad2>();
    public boolean canCreate;

    public static final class Ad2 {
        public String picUrl;
        public String url;
        public long adId;
    }

    public static class GroupItem implements MultiItemEntity, Serializable {

        /**
         * Returned by getItemType, which the multi-type adapter uses to choose each row's layout.
         */
        public int type;

        public long groupId;
        public String picUrl;
        public int memberCount;
        public String energy;
        public String groupName;
        public String tag;
        public int redPoint;
        public boolean isCreated;

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * With no data object nothing changes. Missing string keys read as empty strings and missing
     * numbers as 0 through the opt getters.
     */
    @Override public void parseJson(JSONObject data) {

        JSONObject obj = data.optJSONObject("data");
        if (obj != null) {
            JSONArray array = obj.optJSONArray("res_list");
            if (array != null) {
                int size = array.length();
                // An empty res_list is treated like a missing one and falls through to the path
                // below.
                if (size > 0) {
                    recommendGroups.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj1 = array.optJSONObject(i);

                        GroupItem item = new GroupItem();
                        item.groupId = obj1.optLong("group_id");
                        item.picUrl = obj1.optString("pic");
                        item.groupName = obj1.optString("group_name");
                        item.tag = obj1.optString("tag");
                        // Example: an entry with tag "hot" stays only in recommendGroups with type
                        // 6. An entry with an empty or missing tag is switched to type 10 and also
                        // added to myGroups; since it is one object, its recommendGroups entry
                        // reads 10 too.
                        item.type = 6;
                        recommendGroups.add(item);

                        if (TextUtils.isEmpty(item.tag)) {
                            item.type = 10;
                            myGroups.add(item);
                        }
                    }
                    // Returning here skips clearing myGroups and ads and skips setting canCreate,
                    // so those keep their previous values.
                    return;
                }
            }

            // Cleared only on this path, so each call on a response without res_list replaces, not
            // extends, the groups and ads.
            myGroups.clear();
            ads.clear();

            JSONArray array1 = obj.optJSONArray("create_groups");
            if (array1 != null) {
                int size = array1.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject obj1 = array1.optJSONObject(i);

                        GroupItem item = new GroupItem();
                        item.groupId = obj1.optLong("group_id");
                        item.picUrl = obj1.optString("pic");
                        item.energy = obj1.optString("energy");
                        item.memberCount = obj1.optInt("members");
                        item.energy = obj1.optString("energy");
                        item.groupName = obj1.optString("group_name");
                        item.redPoint = obj1.optInt("red_point");
                        // isCreated tells created groups from joined ones, since both use type 4.
                        item.isCreated = true;
                        item.type = 4;
                        myGroups.add(item);
                    }
                }
            }

            JSONArray array2 = obj.optJSONArray("join_groups");
            if (array2 != null) {
                int size = array2.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject obj1 = array2.optJSONObject(i);

                        GroupItem item = new GroupItem();
                        item.groupId = obj1.optLong("group_id");
                        item.picUrl = obj1.optString("pic");
                        item.energy = obj1.optString("energy");
                        item.memberCount = obj1.optInt("members");
                        item.energy = obj1.optString("energy");
                        item.groupName = obj1.optString("group_name");
                        item.redPoint = obj1.optInt("red_point");
                        item.isCreated = false;
                        item.type = 4;
                        myGroups.add(item);
                    }
                }
            }

            // True only when can_create is exactly 1; 0, 2 or a missing key all give false.
            canCreate = 1 == obj.optInt("can_create");

            JSONArray array3 = obj.optJSONArray("ads_list");
            if (array3 != null) {
                int size = array3.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject obj1 = array3.optJSONObject(i);
                        Ad2 ad = new Ad2();
                        ad.url = obj1.optString("url");
                        ad.picUrl = obj1.optString("pic");
                        ad.adId = obj1.optLong("aid");
                        ads.add(ad);
                    }
                }
            }
        }
    }

    @Override public JSONObject toJson() {
        return null;
    }
}
