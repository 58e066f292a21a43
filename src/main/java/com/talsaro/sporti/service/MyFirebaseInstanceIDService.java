/*
 * Reacts to a refreshed Firebase instance token by starting the app's background service and
 * uploading the token to the server. The token is sent with the current user id under the "fcm"
 * key, and a null or empty value is skipped. The upload is fire-and-forget: the returned Call is
 * dropped, failures are ignored, and success is only written to the debug log.
 */
package com.talsaro.sporti.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		ServiceLauncher.startRejoiceService(AppContext.getContext());
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().e();
		if (refreshedToken != null && !refreshedToken.isEmpty()) {
			ParamMap map = ParamMap.create();
			map.putLong("user_id", AccountHelper.getUid());
			map.put("fcm", refreshedToken);
			ApiClient.getInstance().request(
					AppConfig.apiHost + "/sport/v2/upload_fcm_token", map,
					new NetCallbacks.NetCallback() {
						@Override
						public void onNetFinished(ApiResult c) {
							if (c.isSuccess()) {
								DebugLog.error("MyFirebaseInstanceIDService", "MyFirebaseInstanceIDService FCM post OK");
							}
						}
					});
		}
	}
}
