/*
 * Contract for objects that serialize to a JSONObject and fill themselves from one.
 */
package com.talsaro.sport.health.base.entity.json;

import org.json.JSONObject;

public abstract class JsonEntity {
    public abstract JSONObject toJson();
    public abstract void parseJson(JSONObject jsonObject);
}
