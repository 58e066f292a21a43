/*
 * Holds a per-type guide (icon, title, content, course id) as a lazily created singleton backed by
 * the "body_guide" preferences. fetchGuide asks the server at most once per 24 hours per type. It
 * stores the response body under the type key and the request time under type+"_time". loadGuide
 * reads that stored JSON into the public fields. Without stored data it falls back to a fixed
 * course id for "run" and "ride". The public fields are shared and overwritten by each loadGuide
 * call.
 */
package com.talsaro.sport.sport.run.outer.guide;

import android.content.SharedPreferences;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;

import org.json.JSONObject;

public class BodyGuideManager {
    /**
     * The URL is built once, from the host configured when the instance is created.
     */
    private String guideUrl = AppConfig.getInstance().getApiHost() +"/ydbody/get_body_guide";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile BodyGuideManager instance = null;
    private BodyGuideManager(){};

    public static  BodyGuideManager getInstance() {
        if (instance == null) {
            synchronized(BodyGuideManager.class) {
                if (instance == null) {
                    instance = new BodyGuideManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs = AppContext.getPreferences("body_guide");
    private SharedPreferences.Editor editor;

    {
        // Runs after prefs is assigned because field initializers and this block run in textual
        // order. The single editor is reused for every write.
        editor = prefs.edit();
    }

    public String icon;
    public String title;
    public String content;
    public int courseId;

    public void loadGuide(String guideType){
        JSONObject jsonObject = JsonUtil.parseJsonObject(prefs.getString(guideType,""));

        // Nothing stored, or stored text that does not parse, leads to the fallback below.
        if (jsonObject != null) {
            icon = jsonObject.optString("icon");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            courseId = jsonObject.optInt("course_id");
            return;
        }


        // The fallback sets only courseId; icon, title and content keep whatever an earlier load
        // left. Other types change nothing.
        if(guideType.equals("run")){
            courseId = 5;
        }else if(guideType.equals("ride")){
            courseId = 7;
        }
    }

    public void fetchGuide(String guideType, final NetCallbacks.NetCallback callback){
        // A type never fetched has time 0, so the first call always goes to the server.
        long time = prefs.getLong(guideType+"_time",0);
        final long now = System.currentTimeMillis();
        // The window is 86,400,000 ms. A call within it returns without invoking the callback, for
        // example one made 3 hours after the last success.
        if(now - time < 24*3600*1000)
            return;

        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.put("guide_type",guideType);

        ApiClient.getInstance().get(guideUrl, paramMap, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    editor.putString(guideType,apiResult.getBody().toString());
                    // The saved time is when the request was made, not when the response arrived.
                    editor.putLong(guideType+"_time",now);
                    editor.apply();

                }else{
                    LogHelper.error("get_body_guide",apiResult.getMessage());
                }

                // The callback runs after both success and failure, once any success has been
                // stored.
                if(callback != null){
                    callback.onNetFinished(apiResult);
                }
            }
        });
    }


}
