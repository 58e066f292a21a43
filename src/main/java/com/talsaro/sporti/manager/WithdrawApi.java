/*
 * Builds the withdraw-related server requests as static helpers. Each one creates a ParamMap
 * holding the current user id from AccountHelper, adds its own fields, and hands the map and
 * callback to the network layer without waiting for a reply. URLs come from two bases:
 * AppConfig.getBaseUrl() joined to a path with no leading slash, and AppConfig.apiHost joined to a
 * path that starts with a slash. The phone methods also send the session key under "xyy". Most
 * helpers return the okhttp Call from ApiClient, while getWithdrawInfo returns a CancelAble from
 * CancelableRequest.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.bean.WithdrawInfo;

import okhttp3.Call;

public class WithdrawApi {

	public static Call getPhoneNum(NetCallback cb) {
		String url = AppConfig.getBaseUrl() + "withdraw/get_phone_num";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		pm.put("xyy", AccountHelper.getSessionKey());
		return ApiClient.getInstance().request(url, pm, cb);
	}

	/**
	 * Uses a fresh CancelableRequest per call and passes a new WithdrawInfo along with the
	 * callback. Unlike the phone helpers, it sends no session key.
	 */
	public static CancelAble getWithdrawInfo(RequestCallback requestCallback) {
		String url = AppConfig.apiHost + "/withdraw/v2/get_withdraw_info";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		return new CancelableRequest().request(url, pm, requestCallback, new WithdrawInfo());
	}

	public static Call verifyPhoneCode(String countryCode, String phone, String code, NetCallback cb) {
		String url = AppConfig.getBaseUrl() + "withdraw/verify_phone_code";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		pm.put("xyy", AccountHelper.getSessionKey());
		pm.put("country_code", countryCode);
		pm.put("phone", phone);
		pm.put("code", code);
		return ApiClient.getInstance().request(url, pm, cb);
	}

	/**
	 * Sends the same fields as verifyPhoneCode; only the path differs, by its v2 segment.
	 */
	public static Call verifyPhoneCodeV2(String countryCode, String phone, String code, NetCallback cb) {
		String url = AppConfig.getBaseUrl() + "withdraw/v2/verify_phone_code";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		pm.put("xyy", AccountHelper.getSessionKey());
		pm.put("country_code", countryCode);
		pm.put("phone", phone);
		pm.put("code", code);
		return ApiClient.getInstance().request(url, pm, cb);
	}

	public static Call applyWithdraw(int index, String account, NetCallback c) {
		String url = AppConfig.apiHost + "/withdraw/v2/apply_withdraw";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		pm.putInt("index", index);
		pm.put("account", account);
		return ApiClient.getInstance().request(url, pm, c);
	}

	/**
	 * Posts to the same path as applyWithdraw with the same fields, plus exchange_id.
	 */
	public static Call applyWithdrawV2(long exchangeId, int index, String account, NetCallback c) {
		String url = AppConfig.apiHost + "/withdraw/v2/apply_withdraw";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		pm.putInt("index", index);
		pm.put("account", account);
		pm.putLong("exchange_id", exchangeId);
		return ApiClient.getInstance().request(url, pm, c);
	}

	/**
	 * The type argument is sent as withdraw_type alongside the account string.
	 */
	public static Call checkAccountBound(String type, String account, NetCallback c) {
		String url = AppConfig.apiHost + "/sport/withdraw/account_is_bound";
		ParamMap pm = ParamMap.create();
		pm.putLong("user_id", AccountHelper.getUid());
		pm.put("account", account);
		pm.put("withdraw_type", type);
		return ApiClient.getInstance().request(url, pm, c);
	}
}
