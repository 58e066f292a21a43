/*
 * Reads a notice's maintenance flag, title and body from JSON; missing keys give 0 or an empty
 * string, and a null object keeps the defaults.
 */
package com.talsaro.sporti.bundle.a;

import org.json.JSONObject;

public class Notice {
    public int maintenance;
    public String title;
    public String body;

    public Notice(JSONObject json) {
        if (json != null) {
            this.maintenance = json.optInt("is_maintain");
            this.title = json.optString("title");
            this.body = json.optString("body");
        }
    }
}
