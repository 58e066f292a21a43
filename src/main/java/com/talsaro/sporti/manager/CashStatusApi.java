/*
 * Asks the server whether cash withdrawal is available for the signed-in user, by posting user_id
 * to the cash_or_not endpoint under AppConfig.apiHost.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

public class CashStatusApi {
    // sport/login/cash_or_not
    private static final String cashStatusUrl = AppConfig.apiHost + "/sport/login/cash_or_not";

    //查询提现功能状态
    public void checkCashStatus(NetCallbacks.NetCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("user_id" , AccountHelper.getUid());
        // The inner callback only forwards the result, so a null callback is allowed; the response
        // is then simply dropped.
        ApiClient.getInstance().post(cashStatusUrl , params , new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (callback != null) {
                    callback.onNetFinished(apiResult);
                }
            }
        });
    }
}
