/*
 * Builds the message center's notice list from data, adding up to three SystemMessage entries in
 * fixed order: system notices (type 0), social (type 2), then assistant (type 1). Each entry is
 * added only when its section object is present. Its last message is parsed by SystemMessage
 * itself.
 */
package com.talsaro.sporti.bean;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.LinkedList;

import org.json.JSONObject;

public class MessageCenterInfo extends JsonEntity {

    /**
     * parseJson appends without clearing, so a second call adds to the entries from the first.
     */
    public LinkedList<SystemMessage> notices = new LinkedList<SystemMessage>();

    @Override
    public void parseJson(JSONObject obj) {
        if (obj != null){
            JSONObject data = obj.optJSONObject("data");
            if (data != null){
                JSONObject sysNotice = data.optJSONObject("msg_sys_notice");
                if (sysNotice != null){
                    SystemMessage item = new SystemMessage();
                    // unreadCount holds the response's unread value; a missing key gives 0.
                    item.unreadCount = sysNotice.optInt("unread");
                    item.type = 0;
                    // When last_msg is absent, null is passed to SystemMessage.parseJson.
                    item.parseJson(sysNotice.optJSONObject("last_msg"));
                    notices.add(item);
                }

                JSONObject socialInfo = data.optJSONObject("msg_social_info");
                if (socialInfo != null){
                    SystemMessage item = new SystemMessage();
                    item.unreadCount = socialInfo.optInt("unread");
                    item.type = 2;
                    item.parseJson(socialInfo.optJSONObject("last_msg"));
                    notices.add(item);
                }

                JSONObject yodoAssistant = data.optJSONObject("msg_yodo_assistant");
                if (yodoAssistant != null){
                    SystemMessage item = new SystemMessage();
                    item.unreadCount = yodoAssistant.optInt("unread");
                    item.type = 1;
                    item.parseJson(yodoAssistant.optJSONObject("last_msg"));
                    notices.add(item);
                }
            }
        }

    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
