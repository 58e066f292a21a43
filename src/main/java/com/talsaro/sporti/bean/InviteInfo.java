/*
 * Reads invite program settings and counters from data into public fields: reward and integral
 * amounts, counts, an invite code, per-channel share texts, two day percentages, two string arrays
 * and a rule message list. Scalar fields are overwritten on every parse that has a data object.
 * The two arrays are replaced only when the response has a non-empty array.
 */
package com.talsaro.sporti.bean;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteInfo extends JsonEntity {

    public int maxInvite;
    public int inviteReward;
    public int inviteeReward;
    public int inviteIntegral;
    public int inviteeIntegral;

    public int newInvite;
    public int totalReward;
    public int inviteNum;

    public String inviteCode;
    public String inviteSms;
    public String inviteWhatsapp;
    public String inviteLine;
    public String inviteFb;
    public String inviteIns;

    /**
     * optDouble returns NaN, not 0, for a missing key, so both percentages can hold NaN after a
     * parse.
     */
    public double firstDayPercent;
    public double secondDayPercent;

    /**
     * Null until a parse sees a non-empty scroll_info; a later empty or missing array keeps the
     * previous contents, and extraInfo behaves the same way.
     */
    public String[] scrollInfo;
    public String[] extraInfo;

    public List<String> ruleMessages = new ArrayList<String>();

    @Override
    public void parseJson(JSONObject obj) {
        // A null argument or missing data object changes nothing, including ruleMessages.
        if (obj != null) {
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                this.maxInvite = data.optInt("max_invite");
                this.inviteReward = data.optInt("invite_reward");
                this.inviteeReward = data.optInt("invitee_reward");
                this.inviteIntegral = data.optInt("invite_integral");
                this.inviteeIntegral = data.optInt("invitee_integral");
                this.newInvite = data.optInt("new_invite");
                this.totalReward = data.optInt("total_reward");
                this.inviteNum = data.optInt("invite_num");
                this.inviteCode = data.optString("invite_code");
                this.firstDayPercent = data.optDouble("invite_first_day_percent");
                this.secondDayPercent = data.optDouble("invite_second_day_percent");
                inviteSms = data.optString("invite_sms");
                inviteWhatsapp = data.optString("invite_whatsapp");
                inviteLine = data.optString("invite_line");
                inviteFb = data.optString("invite_fb");
                inviteIns = data.optString("invite_ins");
                JSONArray scrollInfoArray = data.optJSONArray("scroll_info");
                if (scrollInfoArray != null) {
                    int len = scrollInfoArray.length();
                    if (len > 0) {
                        scrollInfo = new String[len];
                        for (int i = 0; i < len; i++) {
                            // Entries keep the array's order, so scrollInfo[0] is the first entry
                            // of scroll_info.
                            scrollInfo[i] = scrollInfoArray.optString(i);
                        }
                    }
                }
                JSONArray extraInfoArray = data.optJSONArray("extra_info");
                if (extraInfoArray != null) {
                    int len = extraInfoArray.length();
                    if (len > 0) {
                        extraInfo = new String[len];
                        for (int i = 0; i < len; i++) {
                            extraInfo[i] = extraInfoArray.optString(i);
                        }
                    }
                }

                // Unlike the two arrays above, this list is cleared on every parse with data. An
                // empty or missing rule_msgs therefore leaves it empty, never holding earlier
                // rules.
                ruleMessages.clear();
                JSONArray ruleMsgs = data.optJSONArray("rule_msgs");
                if (ruleMsgs != null && ruleMsgs.length() > 0) {
                    for (int i = 0; i < ruleMsgs.length(); i++) {
                        String ruleMsg = ruleMsgs.optString(i);
                        ruleMessages.add(ruleMsg);
                    }
                }


            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
