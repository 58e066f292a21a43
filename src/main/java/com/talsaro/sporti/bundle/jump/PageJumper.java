/*
 * Opens a native screen from a DeepLinkData whose url is a path, and passes the whole object along
 * as the native_extra extra. For a signed-in user it also starts an async token fetch that stores
 * the token and timestamp in JumpSession. The fetch is not awaited, so the screen starts before
 * the session values change.
 */
package com.talsaro.sporti.bundle.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.activity.ActivityHomeTask;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.IntegralApi;

import org.json.JSONObject;

public class PageJumper {

    public static void openPage(Context ctx, DeepLinkData deepLinkData) {
        String scheme = deepLinkData.url;
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("native_extra", deepLinkData);
        // This flag is needed because ctx need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Matches the url exactly and with case; any other value starts nothing.
        switch (scheme) {
            case "/main":
                intent.setClass(ctx, MainActivity.class);
                // Without a positive uid, JumpSession keeps its previous values.
                if (AccountHelper.getUid() > 0) {
                    refreshSession();
                }
                ctx.startActivity(intent);
                break;
            case "/sign":
                intent.setClass(ctx, ActivityHomeTask.class);
                if (AccountHelper.getUid() > 0) {
                    refreshSession();
                }
                ctx.startActivity(intent);
                break;
        }

    }

    /**
     * 跳转时刷新session
     */
    public static void refreshSession() {
        IntegralApi.fetchToken(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult res) {
                if (res.isSuccess()) {
                    JSONObject result = res.getBody();
                    // A missing body or data object leaves JumpSession unchanged. With org.json
                    // opt methods, a missing ts reads as 0 and a missing token as "".
                    if (result == null) return;
                    JSONObject data = result.optJSONObject("data");
                    if (data == null) return;
                    long ts = data.optLong("ts");
                    String token = data.optString("token");
                    JumpSession.timestamp = ts;
                    JumpSession.token = token;
                }
            }
        });
    }

}
