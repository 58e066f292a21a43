/*
 * Parses a home response's data object into three lists and one exchange card. Recommended users
 * from res_list get type 0 and users from user_list get type 3, and each UserItem reports that
 * type through a(). Ads come from ads_list. The lists are appended to and never cleared, so a
 * second parseJson on the same instance adds to the earlier entries.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.b.a_2;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class HomeData extends JsonEntity implements Serializable {
    public LinkedList<UserItem> resUsers = new LinkedList<>();
    public LinkedList<AdItem> ads = new LinkedList<>();
    public LinkedList<UserItem> users = new LinkedList<>();
    /**
     * Starts as an empty item, so callers can read it even when the response carries no exchange
     * card.
     */
    public ExchangeInfo.ExchangeItem exchangeInfo = new ExchangeInfo.ExchangeItem();


    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray("res_list");
        if (list != null) {
            int length = list.length();
            if (length > 0) {
                for (int i = 0; i < length; ++i) {
                    JSONObject object = list.optJSONObject(i);
                    UserItem item = new UserItem();
                    item.nick = object.optString("nick");
                    item.title = object.optString("title");
                    item.avatar = object.optString("avatar");
                    item.userId = object.optLong("user_id");
                    item.sex = object.optInt("sex");
                    item.isFollowed = object.optInt("is_followed");
                    resUsers.add(item);
                    // Setting type after the add still takes effect, because the list holds the
                    // same object.
                    item.type = 0;
                }
            }
        }

        list = data.optJSONArray("ads_list");
        if (list != null) {
            int length = list.length();
            if (length > 0) {
                for (int i = 0; i < length; ++i) {
                    JSONObject object = list.optJSONObject(i);
                    AdItem item = new AdItem();
                    item.url = object.optString("url");
                    item.pic = object.optString("pic");
                    item.aid = object.optLong("aid");
                    ads.add(item);
                }
            }
        }

        // An empty user_list returns from the method here, which skips the exchange card below.
        // The res_list and ads_list sections above are already filled by then.
        list = data.optJSONArray("user_list");
        if (list != null) {
            int length = list.length();
            if (length <= 0) {
                return;
            }
            for (int i = 0; i < length; ++i) {
                JSONObject object = list.optJSONObject(i);
                UserItem item = new UserItem();
                item.nick = object.optString("nick");
                item.avatar = object.optString("avatar");
                item.userId = object.optLong("user_id");
                item.sex = object.optInt("sex");
                item.isFollowed = object.optInt("is_followed");
                item.birthday = object.optString("birthday");
                item.cy = object.optString("cy");
                item.type = 3;
                users.add(item);
            }

            // 兑换卡片
            JSONObject exchange = data.optJSONObject("exchange_info");
            // The exchange card is read only when user_list is present and non-empty. Otherwise
            // exchangeInfo keeps its empty default.
            if (exchange != null) {
                ExchangeInfo.ExchangeItem item = new ExchangeInfo.ExchangeItem();
                item.exchangeId = exchange.optLong("exchange_id");
                item.title = exchange.optString("title");
                item.info1 = exchange.optString("info1");
                item.info2 = exchange.optString("info2");
                item.icon = exchange.optString("icon");
                item.integral = exchange.optInt("integral");
                // The whole item is replaced rather than updated in place, so a reference taken
                // earlier still points at the old card.
                exchangeInfo = item;
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * One user entry. title is filled only for res_list users, and birthday and cy only for
     * user_list users; the other fields are read for both.
     */
    public static final class UserItem implements a_2, Serializable {
        public int type;
        public long userId;
        public int sex;
        public String title;
        public String nick;
        public String avatar;
        public int isFollowed;
        public String cy;
        public String birthday;

        public UserItem() {

        }

        @Override
        public int a() {
            return type;
        }
    }

    public static final class AdItem {
        public String url;
        public String pic;
        public long aid;

        public AdItem() {

        }
    }
}
