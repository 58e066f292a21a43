/*
 * Wraps three wallet requests (balance, reward history and withdrawal account setup) as POSTs
 * carrying the current user's user_id. Each returns the OkHttp Call from ApiClient, which a caller
 * can keep in order to cancel the request.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import okhttp3.Call;

public class WalletApi {

    public static Call getBalance(NetCallbacks.NetCallback callback){
        String url = AppConfig.getBaseUrl() + "v2/get_balance";
        ParamMap params = ParamMap.create();
        params.putLong("user_id" , AccountHelper.getUid());
        Call call = ApiClient.getInstance().post(url , params , callback);
        return call;
    }

    /**
     * @param pageIndex 当前页
     * @param pageSize  未使用
     * @param filter 过滤
     */
    public static Call getRewardDetail(int pageIndex, int pageSize, int filter, NetCallbacks.NetCallback callback){
        String url = AppConfig.getBaseUrl() + "v2/get_user_reward_detail";
        ParamMap params = ParamMap.create();
        params.putLong("user_id" , AccountHelper.getUid());
        // pageIndex goes out as page and filter as filter, alongside user_id.
        params.putInt("page", pageIndex);
        params.putInt("filter", filter);
        Call call = ApiClient.getInstance().post(url , params , callback);
        return call;
    }

    public static Call setWithdrawAccount(String account_type,String account,String phone,NetCallbacks.NetCallback callback){
        // This path has no v2/ prefix, unlike the other two, so it resolves directly under the
        // base URL.
        String url = AppConfig.getBaseUrl() + "set_user_withdraw_account";
        ParamMap params = ParamMap.create();
        params.putLong("user_id" , AccountHelper.getUid());
        // The three values are put exactly as given, with no empty check.
        params.put("account_type",account_type);
        params.put("account",account);
        params.put("phone", phone);
        Call call = ApiClient.getInstance().post(url , params , callback);
        return call;
    }



}
