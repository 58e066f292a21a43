package com.talsaro.sporti.bundle.a;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.ToastUtils;

import org.json.JSONObject;

/**
 * 从远程接口获取通知内容。
 */
public class NoticeFetcher {
    /**
     * Only fetchMaintainNotice checks this flag; while it is false, that method returns without
     * sending a request.
     */
    private boolean enabled = true;

    /**
     * Sends the current user id to the maintenance-notice path on the host chosen by
     * AppConfig.resolveHost and hands the parsed Notice to the callback.
     */
    public void fetchMaintainNotice(final NoticeCallback callback) {
        if (!this.enabled) {
            return;
        }

        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().request(AppConfig.resolveHost("http://test-api.example") + "/sport/get_maintain_notice_info", params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // The callback runs only when the request succeeds and the body holds a "data"
                // object; a missing body or "data" shows a toast instead, and a failed request
                // toasts the server's message, so the callback never gets null.
                if (apiResult.isSuccess()) {
                    JSONObject jsonBody = apiResult.getBody();
                    if (jsonBody == null) {
                        ToastUtils.showToastWithAppContext("data is null");
                        return;
                    }

                    JSONObject noticeData = jsonBody.optJSONObject("data");
                    if (noticeData == null) {
                        ToastUtils.showToastWithAppContext("data is null");
                        return;
                    }

                    Notice notice = new Notice(noticeData);
                    if (callback != null) {
                        // With a null callback the response is parsed and then dropped.
                        callback.onNoticeLoaded(notice);
                    }
                } else {
                    ToastUtils.showToastWithAppContext(apiResult.getMessage());
                }
            }
        });
    }

    /**
     * Same request and response handling as fetchMaintainNotice, against the general notice path
     * and without the enabled check.
     */
    public void fetchNotice(final NoticeCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().request(AppConfig.resolveHost("http://test-api.example") + "/sport/get_notice_info", params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    JSONObject jsonBody = apiResult.getBody();
                    if(jsonBody == null){
                        ToastUtils.showToastWithAppContext("data is null");
                        return;
                    }
                    JSONObject noticeData = jsonBody.optJSONObject("data");
                    if(noticeData==null){
                        ToastUtils.showToastWithAppContext("data is null");
                        return;
                    }

                    Notice notice = new Notice(noticeData);
                    if(callback!=null){
                        callback.onNoticeLoaded(notice);
                    }
                }else{
                    ToastUtils.showToastWithAppContext(apiResult.getMessage());
                }
            }
        });
    }

    /**
     * Receives the Notice built from the response's "data" object; it is not called on errors.
     */
    public interface NoticeCallback {
        void onNoticeLoaded(Notice notice);
    }
}
