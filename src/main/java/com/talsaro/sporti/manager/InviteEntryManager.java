/*
 * Asks the server whether the invite entry should be shown for the current user and keeps the
 * answer in the default shared preferences under "show_invite_entry". requestShowInviteEntry
 * writes that key and isInviteEntryShown reads it. Until a successful request has stored 1, the
 * reader reports false.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.Date;

import org.json.JSONObject;

public class InviteEntryManager {
    //0: 不显示 1: 显示
    public static final String showInviteEntryUrl = AppConfig.apiHost + "/sport/show_invite_entry";

    public static boolean isInviteEntryShown() {
        // A missing key defaults to 0, so only a stored value of exactly 1 gives true; any other
        // number, such as 2, gives false.
        int show = DataSyncManager.getDefaultPrefs().getInt("show_invite_entry", 0);
        return show == 1 ? true : false;
    }

    public static void requestShowInviteEntry(final NetCallbacks.NetCallback callback) {
        ParamMap map = ParamMap.create();
        map.putLong("user_id", AccountHelper.getUid());
        map.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()), null));

        ApiClient.getInstance().request(showInviteEntryUrl, map, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                // The caller's callback is reached only when the request succeeds and the body
                // holds a "data" object. Failures, a null body or missing data return without
                // calling it or touching the stored value.
                if (result.isSuccess()) {
                    JSONObject jsonObject = result.getBody();
                    if (jsonObject == null) {
                        return;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // optInt yields 0 when the field is absent, so such a reply stores the hidden
                    // state.
                    int showInviteEntry = data.optInt("show_invite_entry");
                    DataSyncManager.getDefaultPrefs().edit().putInt("show_invite_entry", showInviteEntry).apply();
                    if (callback != null) {
                        callback.onNetFinished(result);
                    }
                }
            }
        });
    }
}
