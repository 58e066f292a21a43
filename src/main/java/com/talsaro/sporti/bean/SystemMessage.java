/*
 * Holds one system message parsed from JSON. Its identity for equals and hashCode is its msgId,
 * and it compares two messages by timestamp with the newer one first.
 */
package com.talsaro.sporti.bean;

import java.util.Comparator;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class SystemMessage extends JsonEntity implements Comparator {
    public long msgId;
    public long userId;

    /**
     * type and unreadCount are not read by parseJson.
     */
    public int type;
    public int unreadCount;
    public String title;
    public String body;
    public long timestamp;
    public String jumpUrl;
    public String jumpTitle;
    public String serverDate;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        msgId = json.optLong("msg_id");
        userId = json.optLong("user_id");
        title = json.optString("title");
        body = json.optString("body");
        timestamp = json.optLong("ts");
        jumpUrl = json.optString("jump_url");
        jumpTitle = json.optString("jump_title");
        serverDate = json.optString("server_date");
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so anything other than a SystemMessage throws
        // ClassCastException.
        return compareByTime((SystemMessage) o1, (SystemMessage) o2);
    }

    /**
     * Sorts by descending time. With t1 200 and t2 100 it returns -1, so the newer message comes
     * first; equal times return 0.
     */
    public int compareByTime(SystemMessage o1, SystemMessage o2) {
        long t1 = o1.timestamp;
        long t2 = o2.timestamp;
        if (t1 > t2) {
            return -1;
        } else if (t1 == t2) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SystemMessage)) {
            return false;
        }

        SystemMessage message = (SystemMessage) o;
        return msgId == message.msgId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of msgId into the low 32 with xor, which is consistent with
        // equals comparing only msgId.
        return (int) (msgId ^ (msgId >>> 32));
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
