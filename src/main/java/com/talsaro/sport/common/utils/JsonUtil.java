/*
 * Parses strings into org.json objects or arrays and returns null for empty input or a parse
 * failure instead of throwing.
 */
package com.talsaro.sport.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject parseJsonObject(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Throwable t) {
            return null;
        }
        return jsonObject;
    }

    public static JSONArray parseJsonArray(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
