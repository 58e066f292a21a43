/*
 * Reads activity feed entries from "data"."res_list" into feeds, one FeedEntry per element with
 * time, user id, title and energy text. Entries are appended without clearing, so parsing twice
 * into the same object accumulates both results. If any level is missing or the array is empty,
 * the method returns early and leaves feeds as it was. The class itself reports item type 0 to
 * multi-type adapters.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class FeedList extends JsonEntity implements MultiItemEntity, Serializable {

    public static class FeedEntry implements Serializable {
        public long timestamp;              ///< 动态时间
        public long userId;
        public String title;              ///< 动态标题
        /**
         * Kept as the string copied by optString, with no numeric conversion.
         */
        public String energy;                ///< 大卡消耗
    }

    /**
     * Created with the object, so it is empty rather than null when parsing stops early.
     */
    public LinkedList<FeedEntry> feeds = new LinkedList<FeedEntry>();

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray array = data.optJSONArray("res_list");
        if (array == null) {
            return;
        }
        int len = array.length();
        if (len <= 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            FeedEntry entry = new FeedEntry();
            JSONObject obj = array.optJSONObject(i);
            entry.timestamp = obj.optLong("act_ts");
            entry.userId = obj.optLong("user_id");
            entry.title = obj.optString("act_title");
            entry.energy = obj.optString("energy");
            feeds.add(entry);
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
