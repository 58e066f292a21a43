/*
 * Turns a response whose "data" key is a JSON array of ad objects into an ordered list of AdEntry
 * records. parseJson replaces ads with a fresh list on every call, then passes each array element
 * to parseAd. parseAd copies the fields and marks each entry with item type 1, which multi-type
 * list adapters read. Keys missing from an element fall back to the org.json defaults of 0 or an
 * empty string.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class AdList extends JsonEntity implements Serializable {

    /**
     * One ad row; getItemType returns the type field, which parseAd always sets to 1.
     */
    public static final class AdEntry implements MultiItemEntity {
        public int type;
        public long taskId;        ///< 广告任务id
        public String pic;         ///< 图片链接
        public String url;         ///< 跳转链接
        public int adsSource;
        public int adsType; 
        public int flagShow;
        public int material;
        public int time;
        @Override
        public int getItemType() {
            return type;
        }
    }
    
    public LinkedList<AdEntry> ads;

    @Override
    public void parseJson(JSONObject json) {
        // Assigned before the try, so ads is an empty list rather than null even when parsing
        // throws straight away, as it does for a null argument.
        ads = new LinkedList<AdEntry>();
        try {
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // getJSONObject throws on an element that is not an object; the catch
                        // below then ends the loop and keeps the entries added before it.
                        AdEntry item = parseAd(array.getJSONObject(i));
                        ads.add(item);
                    }
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    private AdEntry parseAd(JSONObject obj) {
        AdEntry item = new AdEntry();
        item.type = 1;
        item.taskId = obj.optLong("task_id");
        item.pic = obj.optString("pic");
        item.url = obj.optString("url");
        item.adsSource = obj.optInt("ads_source");
        item.adsType = obj.optInt("ads_type");
        item.flagShow = obj.optInt("ads_flag_show");
        item.material = obj.optInt("ads_material");
        item.time = obj.optInt("ads_time");
        return item;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
