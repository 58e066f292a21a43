/*
 * Builds the requests for the help questions, feedback and mall screens against endpoints under
 * AppConfig.apiHost. The question lists go through CancelableRequest with an empty ParamMap and a
 * new HelpInfo per call, and return a CancelAble handle. The other calls go through the shared
 * ApiClient and return the OkHttp Call, so the caller can cancel them.
 */
package com.talsaro.sporti.api;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.bean.HelpInfo;

import okhttp3.Call;

public class SupportApi {

    /**
     * The URLs are built once, when the class loads, from AppConfig.apiHost, so later changes to
     * the host do not reach these constants.
     */
    private static final String hotQuestionsUrl = AppConfig.apiHost + "/sport/v2/hot_questions";
    private static final String allQuestionsUrl = AppConfig.apiHost + "/sport/v2/all_questions";
    private static final String feedbackUrl = AppConfig.apiHost + "/sport/v2/feedback";
    private static final String helpfulUrl = AppConfig.apiHost + "/sport/v2/question_helpful_or_not";
    private static final String mallUrl = AppConfig.apiHost + "/mall/main";
    private static final String notifySwitchUrl = AppConfig.apiHost + "/mall/notify_switch";

    public static CancelAble getHotQuestions(RequestCallback cb) {
        ParamMap params = ParamMap.create();
        return new CancelableRequest().request(hotQuestionsUrl, params, cb, new HelpInfo());
    }

    public static CancelAble getAllQuestions(RequestCallback cb) {
        ParamMap params = ParamMap.create();
        return new CancelableRequest().request(allQuestionsUrl, params, cb, new HelpInfo());
    }

    /**
     * Sends the current user's id with the category id, description and contact text. The contract
     * argument is sent under the "contacts" key.
     */
    public static Call sendFeedback(NetCallbacks.NetCallback cb, long sortId, String desc, String contract) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("sort_id", sortId);
        params.put("desc", desc);
        params.put("contacts", contract);
        return ApiClient.getInstance().send(feedbackUrl, params, cb);
    }

    /**
     * markType is sent unchanged as the "helpful" value, alongside the user and question ids.
     */
    public static Call markHelpful(NetCallbacks.NetCallback cb, long question_id, int markType) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("question_id", question_id);
        params.putInt("helpful", markType);

        return ApiClient.getInstance().send(helpfulUrl, params, cb);
    }

    /**
     * Always requests the first page and adds the account's current country code as "cy".
     * AccountHelper.getAccount() must return an account here.
     */
    public static Call getMallInfo(NetCallbacks.NetCallback cb) {
        ParamMap params = ParamMap.create();
        params.putInt("page",1);
        params.put("cy", AccountHelper.getAccount().currentCountryCode);
        return ApiClient.getInstance().send(mallUrl, params, cb);
    }

    /**
     * Sends only the user id. No switch state is part of the request.
     */
    public static Call setNotifySwitch(NetCallbacks.NetCallback cb) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id",AccountHelper.getUid());
        return ApiClient.getInstance().send(notifySwitchUrl, params, cb);
    }
}
