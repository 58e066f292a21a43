/*
 * Parses msg_list from a response's data object into SystemMessage objects held in insertion
 * order.
 */
package com.talsaro.sporti.bean;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class MessageList extends JsonEntity {
    /**
     * SystemMessage equality and hash use only msgId. So when a later message repeats a msgId,
     * this set drops it and keeps the first one's position and content.
     */
    public LinkedHashSet<SystemMessage> messages = new LinkedHashSet<>();

    public MessageList() {
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray("msg_list");
        if (list != null) {
            int size = list.length();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    SystemMessage message = new SystemMessage();
                    // A non-object entry gives null, which SystemMessage.parseJson ignores. The
                    // result is a message with default fields and msgId 0, and all such entries
                    // collapse into one.
                    message.parseJson(list.optJSONObject(i));
                    messages.add(message);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
