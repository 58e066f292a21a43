/*
 * Sends three POST requests for the current user: submit feedback, fetch hot questions, and check
 * whether the praise window should show. Each one appends its path directly to
 * AppConfig.getBaseUrl with no separator, so that base must end with a slash. Each adds the
 * current uid as user_id and hands the caller's callback straight to ApiClient.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

public class FeedbackApi {
    /**
     * desc and contacts are put exactly as given, with no empty check. The callback is passed to
     * ApiClient unchecked, unlike in CashStatusApi.
     */
    public static void submitFeedback(int sortId , String desc , String contacts , NetCallbacks.NetCallback callback){
        String url = AppConfig.getBaseUrl() + "v2/feedback";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("sort_id" , sortId);
        params.put("desc" , desc);
        params.put("contacts" , contacts);
        ApiClient.getInstance().post(url , params , callback);
    }

    public static void getHotQuestions(NetCallbacks.NetCallback callback){
        String url = AppConfig.getBaseUrl() + "v2/hot_questions";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().post(url , params , callback);
    }

    public static void checkPraiseWindow(NetCallbacks.NetCallback callback){
        String url = AppConfig.getBaseUrl() + "v2/check_praise_window";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().post(url , params , callback);
    }
}
