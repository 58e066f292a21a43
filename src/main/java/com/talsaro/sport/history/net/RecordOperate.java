/*
 * Sends a request to delete one run record on the server. It puts the signed-in user's id and the
 * given runner id into a parameter map and posts it through the shared ApiClient to the delete
 * endpoint built from the configured base URL. It returns the resulting OkHttp Call, and the
 * callback receives the ApiResult.
 */
package com.talsaro.sport.history.net;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import okhttp3.Call;

public class RecordOperate {

    private static final String kDeleteRunRecordUrl = AppConfig.getBaseUrl() + "delete_runner_info";
    /**
     * 跑步记录删除接口
     */
    public static Call deleteRunnerInfo(long runner_id, NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("runner_id", runner_id);
        return ApiClient.getInstance().request(kDeleteRunRecordUrl, params, callback);
    }
}
