/*
 * Sends one app event as a single-element JSON array to the report endpoint, together with the
 * current user id, the current time in milliseconds and a fixed source.
 */
package com.talsaro.sport.health.base.report;

import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Fills biz, event and event_value1 first, then copies the reportMap entries, which overwrite
     * those keys when names collide; a null map adds nothing. If filling fails partway, the partly
     * filled detail is still sent.
     */
    public static  void reportEvent(int biz,int event,int eventValue1,Map<String,?> reportMap){
        String url = AppConfig.apiHost+ "/manage/report/app_event";
        ParamMap params = ParamMap.create();
        params.putLong("user_id",AccountHelper.getUid());
        params.putLong("event_time",System.currentTimeMillis());
        params.put("source","android_app");
        JSONArray arry = new JSONArray();
        JSONObject detail = new JSONObject();
        try{
            detail.put("biz",biz);
            detail.put("event",event);
            detail.put("event_value1",eventValue1);
            if (reportMap != null ) {
                for ( Map.Entry<String,?> entry : reportMap.entrySet()){
                    detail.put(entry.getKey(),entry.getValue());
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        arry.put(detail);
        // The array goes out as its JSON text, for example [{"biz":1,"event":2,"event_value1":0}].
        params.put("detail",arry.toString());
        ApiClient.getInstance().request(url,params,null);
    }
}
