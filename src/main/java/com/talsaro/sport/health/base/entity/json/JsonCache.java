/*
 * Keeps a static map from string keys to JSON objects; the only operation offered here is clearing
 * it.
 */
package com.talsaro.sport.health.base.entity.json;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonCache {
    private static HashMap<String, JSONObject> cache = new HashMap<String, JSONObject>();
    public static void clear(){
        cache.clear();
    }
}
