/*
 * Keeps the signed-in user's state in memory and on disk: the uid and session id in
 * SettingDbHelper, the login flag, currency display values, and a cached user-info JSON in
 * DataSyncManager prefs under "user_info". Each login flow (Facebook, Google, ins, device, phone)
 * sends a request through ApiClient and passes the response's "data" object to parseLoginSucce.
 * That method stores the uid, session id and login state, clears the no-login marker, and posts an
 * EventBus event. Currency changes look up the symbol and divisor in the app config currency list
 * and write them into the cached JSON. saveUserInfo then re-parses that JSON into the UserInfo
 * returned by getUserInfo.
 */
package com.talsaro.sport.health.base.account;

import android.text.TextUtils;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DeviceIdUtil;
import com.talsaro.sport.health.appconfig.CurrencyInfo;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.data.SettingDbHelper;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.base.entity.holder.EmptyHolder;
import com.talsaro.sport.health.base.entity.json.JsonCache;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Account {
    /**
     * Currency symbol for display; starts empty and is filled from the cached "symbol" or from a
     * matching currency-list entry.
     */
    public String currencyInit = "";
    public String currency;
    /**
     * Divisor for the current currency; stays 1 unless the cache holds a positive "divide" or a
     * currency-list match supplies divideValue.
     */
    public int currentdivide = 1;
    /**
     * The "US" initializer is replaced in the constructor by the SIM country, then by a non-empty
     * cached or server "cy".
     */
    public String currentCountryCode = "US";

    /**
     * Set only in parseLoginSucce; each is true only when the login response holds the integer 1
     * for its key.
     */
    public boolean can_invite, need_currency, need_avatar;
    /**
     * Written by logout; hasUser treats any uid of 0 or below as no user.
     */
    private static final int kNoneUid = -1;
    private static final String kKeySid = "sid";

    private boolean hasLogin = false;
    private UserInfo userInfo = getInitUserInfo();

    public interface FacebookCallback {
        void onFacebookResult(ApiResult result);
    }

    public interface GoogleCallback {
        void onGoogleResult(ApiResult result);
    }
    public interface InsCallback {
        void onInsResult(ApiResult result);
    }

    private int vip_flag = 0;
    private String vip_key = "";

    /**
     * uid and sessionId are read from SettingDbHelper once at construction; reloadId re-reads them
     * together with the login flag.
     */
    private long uid = SettingDbHelper.getInstance(AppContext.getContext()).getUserId();
    private String sessionId = SettingDbHelper.getInstance(AppContext.getContext()).getExpandSetting(kKeySid);

    public Account() {
        hasLogin = SettingDbHelper.getInstance(AppContext.getContext()).isLoggedIn();
        currentCountryCode = DeviceIdUtil.getSimCountry(AppContext.getContext());
    }

    /**
     * Cached values are applied first so callers have them at once; the server refresh replaces
     * them later, asynchronously.
     */
    public void loadAccountInfo() {
        initCountry();
        refreshUserInfoFromServer();
    }

    /**
     * A missing cache, or one that fails to parse to a UserInfo, leaves the current userInfo in
     * place.
     */
    public void initCountry() {
        UserInfo info;
        String userInfoRaw = DataSyncManager.getDefaultPrefs().getString(kUserInfo, null);
        if (userInfoRaw != null) {
            info = ApiClient.fromJson(userInfoRaw, UserInfo.class);
            if (info != null) {
                userInfo = info;
            }
        }

        // Each field is copied only when non-empty or positive, so the defaults above survive a
        // partial cache.
        if (!TextUtils.isEmpty(userInfo.symbol)) {
            currencyInit = userInfo.symbol;
        }
        if (!TextUtils.isEmpty(userInfo.cy)) {
            currentCountryCode = userInfo.cy;
        }
        if (userInfo.divide > 0) {
            currentdivide = userInfo.divide;
        }
        // changeCurrency also rewrites the cached JSON, so a currency-list match replaces the
        // cached symbol, divide and cy.
        if (!TextUtils.isEmpty(userInfo.currency)) {
            currency = userInfo.currency;
            changeCurrency(currency,userInfo.cy);
        }

    }

    public UserInfo getUserInfo() {
        return userInfo;
    }


    /**
     * Placeholder until a cached or server copy is parsed; only user_id is set.
     */
    private UserInfo getInitUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.user_id = uid();
        return userInfo;
    }


    private static final String kUserInfo = "user_info";

    /**
     * Sends the current uid; on success with a body, the "data" object goes to syncUserInfo. On
     * failure nothing happens and the cache is unchanged.
     */
    private void refreshUserInfoFromServer() {

        ParamMap params = ParamMap.create();
        params.putLong("user_id",uid);


        ApiClient.getInstance().request(AppConfig.apiHost + "/sport/v2/get_user_info", params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                JSONObject body = apiResult.getBody();
                if (apiResult.isSuccess() && body != null) {
                    final JSONObject data = body.optJSONObject("data");
                    syncUserInfo(data);
                }
            }
        });
    }

    /**
     * Copies server fields onto the cached JSON rather than a new object, so keys the response
     * lacks, such as symbol and divide, are kept. Any exception, including a null data object, is
     * printed and nothing is saved.
     */
    private void syncUserInfo(JSONObject data) {
        String userInfoRaw = DataSyncManager.getDefaultPrefs().getString(kUserInfo, null);
        try {
            JSONObject info;
            if (TextUtils.isEmpty(userInfoRaw)) {
                info = new JSONObject();
            } else {
                info = new JSONObject(userInfoRaw);
            }
            // A missing "currency" key yields an empty string, so no list entry matches and the
            // symbol and divide stay as they were.
            currency = data.optString("currency");
            info.putOpt("status",data.optInt("status"));
            info.putOpt("family_name",data.optString("family_name"));
            info.putOpt("first_name",data.optString("first_name"));
            info.putOpt("reg_ts",data.optString("reg_ts"));
            info.putOpt("nick",data.optString("nick"));
            info.putOpt("sex",data.optInt("sex"));
            info.putOpt("currency", currency);
            info.putOpt("cy",data.optString("cy"));
            info.putOpt("birthday",data.optString("birthday"));
            info.putOpt("avatar",data.optString("avatar"));
            info.putOpt("user_id",data.optLong("user_id"));
            // Adds symbol and divide to the merged object and saves it through saveUserInfo.
            changeCurrency(info,currency);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void facebookConnect(String facebookUid, String accessToken, final FacebookCallback callback) {
        ParamMap params = ParamMap.create();
        params.put("facebook_uid", facebookUid);
        params.put("access_token", accessToken);

        // user_id is sent only when a positive uid is already held.
        if (hasUser()) {
            params.putLong("user_id", AccountHelper.getUid());
        }

        // A non-empty "no_login_user_id" preference is sent as oid; parseLoginSucce clears that
        // preference after a login.
        String noLoginOid = AppContext.getInstance().getAppPreferences().getString("no_login_user_id","");
        if (!TextUtils.isEmpty(noLoginOid)) {
            params.put("oid", noLoginOid);
        }


        DeviceInfo.fillDeviceInfo(params);
        ApiClient.getInstance().request(AppConfig.fbVerifyUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                JSONObject body = apiResult.getBody();
                if (apiResult.isSuccess() && body != null) {
                    parseLoginSucce(body.optJSONObject("data"), false);
                }

                // Runs after parsing on both success and failure, so the caller always receives
                // the result.
                callback.onFacebookResult(apiResult);
            }
        });
    }


    /**
     * Same flow as facebookConnect, except that no user_id is sent.
     */
    public void googleConnect(String googleUid, String idToken, final GoogleCallback callback) {
        ParamMap params = ParamMap.create();
        params.put("token", idToken);
        params.put("uid", googleUid);

        String noLoginOid = AppContext.getInstance().getAppPreferences().getString("no_login_user_id","");
        if (!TextUtils.isEmpty(noLoginOid)) {
            params.put("oid", noLoginOid);
        }


        DeviceInfo.fillDeviceInfo(params);
        ApiClient.getInstance().request(AppConfig.ggpVerifyUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                JSONObject body = apiResult.getBody();
                if (apiResult.isSuccess() && body != null) {
                    parseLoginSucce(body.optJSONObject("data"), false);
                }

                callback.onGoogleResult(apiResult);
            }
        });
    }
    /**
     * Device info is not added here, and the callback runs only when the request succeeds with a
     * body.
     */
    public void insConnect(String accessToken, final InsCallback callback) {
        ParamMap params = ParamMap.create();
        params.put("code", accessToken);
        String noLoginOid = AppContext.getInstance().getAppPreferences().getString("no_login_user_id","");
        if (!TextUtils.isEmpty(noLoginOid)) {
            params.put("oid", noLoginOid);
        }

        ApiClient.getInstance().request(AppConfig.insVerifyUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                JSONObject body = apiResult.getBody();
                if (apiResult.isSuccess() && body != null) {
                    parseLoginSucce(body.optJSONObject("data"), false);
                    callback.onInsResult(apiResult);
                }
            }
        });
    }
    /**
     * The preference is written before parsing. If parsing yields null, the preference holds the
     * new JSON while userInfo keeps its previous object. A null argument does nothing.
     */
    private void saveUserInfo(JSONObject userInfoJson){
        if (userInfoJson != null){
            DataSyncManager.getDefaultPrefs().edit().putString(kUserInfo, userInfoJson.toString()).apply();

            UserInfo info = ApiClient.fromJson(userInfoJson.toString(), UserInfo.class);
            if (info != null) {
                userInfo = info;
            }
        }
    }
    /**
     * The session id comes from key "xyy"; when that key is absent it is null, and updateXyy
     * leaves the stored session unchanged.
     */
    public void parseLoginSucce(JSONObject data, boolean deviceLogin) {
        uid = data.optLong("user_id");

        String sid = data.optString("xyy", null);
        updateXyy(sid);


        can_invite = data.optInt("can_invite") == 1;

        need_currency = data.optInt("need_currency") == 1;

        need_avatar = data.optInt("need_avatar") == 1;

        currency = data.optString("currency");
        currentCountryCode = data.optString("cy");

        // The login data object itself gets symbol and divide added and becomes the new
        // "user_info" cache, replacing the previous one.
        changeCurrency(data,currency);


        // A device login keeps the current login flag; every other flow marks the user logged in
        // and enables later login.
        if (!deviceLogin) {// 如果是通过device登录的，不重置登录态
            AppConfig.getInstance().setLaterLoginEnable(1);
            setLoginStatus(true);
        }
        // Clears the no-login id and resets its use counter, so later logins stop sending an oid.
        AppContext.getInstance().getAppPreferences().edit().putString("no_login_user_id","").apply();
        AppContext.getInstance().getAppPreferences().edit().putInt("times_use_no_login",0).apply();
        SettingDbHelper.getInstance(AppContext.getContext()).setUserId(uid);
        AccountHelper.onLogin();

        // EventBus caches are cleared before posting EmptyHolder; a failure here is only logged,
        // so the login still completes.
        try {
            EventBus.clearCaches();
            EventBus.getDefault().post(new EmptyHolder());
        } catch (Throwable e) {
            LogHelper.error("AccountEventBus", " onLoginSucc error: " + e.getMessage());
        }
        // Persists need_currency after the rest of the login state has been stored.
        DataSyncManager.getDefaultPrefs().edit().putBoolean("need_currency", need_currency).apply();




    }

    /**
     * Re-reads uid, session id and login flag from SettingDbHelper, replacing any values held in
     * memory.
     */
    public void reloadId() {
        uid = SettingDbHelper.getInstance(AppContext.getContext()).getUserId();
        sessionId = SettingDbHelper.getInstance(AppContext.getContext()).getExpandSetting(kKeySid);
        hasLogin = SettingDbHelper.getInstance(AppContext.getContext()).isLoggedIn();

    }

    public boolean hasUser() {
        return uid > 0;
    }

    /**
     * sessionId is nulled first, so the empty string passed to updateXyy always differs from it
     * and is written to settings.
     */
    public void logout() {
        uid = kNoneUid;
        sessionId = null;
        updateXyy("");
        SettingDbHelper.getInstance(AppContext.getContext()).setUserId(kNoneUid);
        setLoginStatus(false);
        JsonCache.clear();
    }

    public boolean hasLogin() {
        return hasLogin;
    }

    /**
     * Static: it sets the flag on the instance returned by AccountHelper.getAccount(), not on this
     * object, and stores the state as 1 or 0.
     */
    public static void setLoginStatus(boolean isLogin) {
        AccountHelper.getAccount().hasLogin = isLogin;
        SettingDbHelper.getInstance(AppContext.getContext()).setLoginState(isLogin ? 1 : 0);
    }

    public long uid() {
        return uid;
    }

    public int vip() {
        return vip_flag;
    }

    public String getVipKey() {
        return vip_key;
    }

    public void setVip_flag(int flag) {
        vip_flag = flag;
    }

    public void setVipKey(String key) {
        vip_key = key;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String xyy() {
        return sessionId;
    }

    /**
     * A null argument is ignored, and only a changed value is written to settings. For example,
     * passing the current id again writes nothing.
     */
    public void updateXyy(String xyySid) {
        if (xyySid == null) {
            return;
        }

        if (!xyySid.equals(this.sessionId)) {
            this.sessionId = xyySid;
            SettingDbHelper.getInstance(AppContext.getContext()).putExpandSetting(kKeySid, this.sessionId);
        }
    }

    /**
     * Sends the unique device id with source "android_app" and parses the result with deviceLogin
     * true, so the login flag is untouched. The callback may be null. The returned OkHttp Call
     * lets the caller cancel the request.
     */
    public Call deviceLogin(final NetCallbacks.NetCallback callback) {
        ParamMap param = ParamMap.of("device_id", DeviceIdUtil.getUniqueId(AppContext.getContext()), "source", "android_app");
        return ApiClient.getInstance().request(AppConfig.getBaseUrl() + "get_user_id_by_device", param, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                JSONObject body = apiResult.getBody();
                if (apiResult.isSuccess() && body != null) {
                    parseLoginSucce(body.optJSONObject("data"), true);
                }

                if (callback != null) {
                    callback.onNetFinished(apiResult);
                }

            }
        });
    }

    /**
     * Sends the phone number, country code and verification code; the callback is invoked
     * unconditionally and must not be null.
     */
    public Call loginInternationalPhone(String username, String countryCode, String code, final NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.of("phone", username);
        params.put("country_code", countryCode);
        params.put("code", code);
        String url = AppConfig.apiHost + "/sport/login/phone/verify";

        String noLoginOid = AppContext.getInstance().getAppPreferences().getString("no_login_user_id","");
        if (!TextUtils.isEmpty(noLoginOid)) {
            params.put("oid", noLoginOid);
        }


        return ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                JSONObject body = apiResult.getBody();
                if (apiResult.isSuccess() && body != null) {
                    parseLoginSucce(body.optJSONObject("data"), false);
                }

                callback.onNetFinished(apiResult);
            }
        });
    }

    // 切换币种
    public void changeCurrency(String currency, String cy) {
        // The match ignores case. For example, if the list holds an entry "USD" with divideValue
        // 100, passing "usd" sets currentdivide to 100 and copies cy. With no match or no list,
        // only the currency field changes.
        this.currency = currency;

        ArrayList<CurrencyInfo> currencyInfos = com.talsaro.sport.health.appconfig.AppConfig.getInstance().currencyList;
        if (currencyInfos != null) {
            for (CurrencyInfo info : currencyInfos) {
                if (info.currency.equalsIgnoreCase(currency)) {
                    currencyInit = info.symbol;
                    currentdivide = info.divideValue;
                    currentCountryCode = cy;
                    break;
                }
            }
        }

        // Patches the cached JSON; when no cache exists, parsing null throws, the exception is
        // caught, and nothing is saved.
        try {
            String userInfoRaw = DataSyncManager.getDefaultPrefs().getString(kUserInfo, null);
            JSONObject info = new JSONObject(userInfoRaw);
            info.putOpt("symbol", currencyInit);
            info.putOpt("divide",currentdivide);
            info.putOpt("cy",currentCountryCode);
            saveUserInfo(info);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the public overload, this does not change currentCountryCode, and it writes into the
     * given object instead of re-reading the cache.
     */
    private void changeCurrency(JSONObject info,String currency) {
        this.currency = currency;

        ArrayList<CurrencyInfo> currencyInfos = com.talsaro.sport.health.appconfig.AppConfig.getInstance().currencyList;
        if (currencyInfos != null) {
            for (CurrencyInfo currencyInfo : currencyInfos) {
                if (currencyInfo.currency.equalsIgnoreCase(currency)) {
                    currencyInit = currencyInfo.symbol;
                    currentdivide = currencyInfo.divideValue;
                    break;
                }
            }
        }

        try {
            info.putOpt("symbol", currencyInit);
            info.putOpt("divide",currentdivide);
            saveUserInfo(info);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }




    /**
     * Replaces only "avatar" in the cached JSON; with no cache, the parse throws and the exception
     * is swallowed.
     */
    public void refreshUserPhoto(String photo) {
        try {
            String userInfoRaw = DataSyncManager.getDefaultPrefs().getString(kUserInfo, null);
            JSONObject info = new JSONObject(userInfoRaw);
            info.putOpt("avatar", photo);
            saveUserInfo(info);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty map returns at once. Each entry overwrites its key; putOpt skips null
     * values, so they leave existing keys as they are.
     */
    public void refreshUserInfo(Map<String,Object> user) {
        try {
            if (user == null || user.isEmpty()) return;
            String userInfoRaw = DataSyncManager.getDefaultPrefs().getString(kUserInfo, null);
            JSONObject info = new JSONObject(userInfoRaw);
            for (Map.Entry<String, Object> entry : user.entrySet()) {
                info.putOpt(entry.getKey(),entry.getValue());
            }
            saveUserInfo(info);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
