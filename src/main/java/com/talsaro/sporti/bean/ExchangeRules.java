/*
 * Builds exchange rules from JSON in its constructor: the integral amount, the schedule text, and
 * the rule_msgs strings kept in array order.
 */
package com.talsaro.sporti.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeRules {
    public List<String> ruleMsgs = new ArrayList<>();
    public int integral;
    public String exchangeSchedule;

    public ExchangeRules(JSONObject json) {
        if (json == null) {
            return;
        }
        integral = json.optInt("integral");
        exchangeSchedule = json.optString("exchange_schedule");
        JSONArray list = json.optJSONArray("rule_msgs");
        if (list != null) {
            int size = list.length();
            // An empty rule_msgs array returns early, so ruleMsgs stays the empty list it was
            // created with.
            if (size <= 0) {
                return;
            }
            ruleMsgs.clear();
            for (int i = 0; i < size; ++i) {
                String rule = list.optString(i);
                ruleMsgs.add(rule);
            }
        }
    }
}
