/*
 * Describes one language pack read from JSON: its package URL, names, id, MD5 and voice type. Only
 * parseJson fills the fields, and toJson returns null rather than building JSON.
 */
package com.talsaro.sport.language;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class LanguagePackage extends JsonEntity {
    //包url
    public String packageUrl;
    public String languageName;
    //languageId
    public String languageId;

    //文件MD5值
    public String md5;

    public String languageOsName;
    public int voiceType;

    @Override
    public void parseJson(JSONObject jsonObject) {
        // optString and optInt return empty text or 0 for missing keys instead of throwing.
        packageUrl = jsonObject.optString("package_url");
        languageName = jsonObject.optString("language_name");
        languageId = jsonObject.optString("language_id");
        md5 = jsonObject.optString("md5");
        languageOsName = jsonObject.optString("language_os_name");
        voiceType = jsonObject.optInt("voice_type");


    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
