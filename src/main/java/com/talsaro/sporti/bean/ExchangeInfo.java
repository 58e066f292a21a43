/*
 * Parses an exchange payload from the "data" object into three lists: regular exchange items,
 * money exchange items and banner entries. Both item lists share ExchangeItem.parse and differ
 * only in the item type stamped afterwards: 2 for regular items and 6 for money items, which
 * multi-type adapters read through getItemType. Each list is cleared just before it is refilled,
 * so reparsing replaces rather than appends. A null input or a missing "data" object returns early
 * and leaves the earlier contents untouched.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class ExchangeInfo extends JsonEntity {

    public static class ExchangeItem implements MultiItemEntity, Serializable{
        public int type;
        public long exchangeId;
        public String icon;
        public String title;
        public String info1;
        public String info2;
        public int integral;
        public int rewardNum;

        /**
         * Returns an empty item rather than null for a null object, so the caller can still set
         * its type and add it. Its other fields then stay at Java defaults (0 and null).
         */
        public static ExchangeItem parse(JSONObject obj) {
            ExchangeItem item = new ExchangeItem();
            if (obj == null) {
                return item;
            }
            item.exchangeId = obj.optLong("exchange_id");
            item.title = obj.optString("title");
            item.info1 = obj.optString("info1");
            item.info2 = obj.optString("info2");
            item.icon = obj.optString("icon");
            item.integral = obj.optInt("integral");
            item.rewardNum = obj.optInt("reward_num");
            return item;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    public static final class ExchangeBanner {
        public long aid;
        public String url;
        public String pic;
    }

    /**
     * Created once with the object and reused by every parse, so the fields are never null.
     */
    public LinkedList<ExchangeItem> exchangeList = new LinkedList<ExchangeItem>();
    public LinkedList<ExchangeBanner> adList = new LinkedList<ExchangeBanner>();
    public LinkedList<ExchangeItem> moneyExchangeList = new LinkedList<ExchangeItem>();
    
    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data == null){
            return;
        }
        exchangeList.clear();
        adList.clear();
        JSONArray exchangeInfos = data.optJSONArray("exchange_list");
        if (exchangeInfos != null) {
            int len = exchangeInfos.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject elem = exchangeInfos.optJSONObject(i);
                    ExchangeItem exch = ExchangeItem.parse(elem);
                    // Set after parse because parse leaves type at 0.
                    exch.type = 2;
                    exchangeList.add(exch);
                }
            }
        }
        moneyExchangeList.clear();
        JSONArray moneyInfos = data.optJSONArray("money_exchange_list");
        if (moneyInfos != null && moneyInfos.length() > 0) {
            for (int i = 0; i < moneyInfos.length(); i++) {
                ExchangeItem exch = ExchangeItem.parse(moneyInfos.optJSONObject(i));
                exch.type = 6;
                moneyExchangeList.add(exch);
            }
        }
        // Banner entries from "ads_list"; keys missing in an element fall back to empty strings
        // and 0.
        JSONArray adsInfos = data.optJSONArray("ads_list");
        if (adsInfos != null) {
            int len = adsInfos.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject adsJson = adsInfos.optJSONObject(i);
                    ExchangeBanner banner = new ExchangeBanner();
                    banner.url = adsJson.optString("url");
                    banner.pic = adsJson.optString("pic");
                    banner.aid = adsJson.optLong("aid");
                    adList.add(banner);
                }
            }
        }
    }
    @Override
    public JSONObject toJson() {
        return null;
    }
}
