/*
 * Network client that fills in the hooks of NetCallbacks. The constructor gathers app, device and
 * screen facts into static fields once. Each request then gets common headers and a common
 * parameter set built from those fields plus the current account, language and connectivity. The
 * parameter map is signed with HMAC-SHA1 over the URL path, using either the configured secret or,
 * for batch step reports, a secret derived from a stored ssid. Responses are logged at a level
 * chosen from the endpoint name, and three response codes are rebroadcast on EventBus.
 */
package com.talsaro.sport.health.base.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DeviceIdUtil;
import com.talsaro.sport.common.utils.SignUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.holder.IntHolder;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.language.LanguageManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**基础Api网络类*/
public class ApiClient extends NetCallbacks {
    /**
     * These statics are shared by every instance and overwritten by each constructor call;
     * userAgent, macAddress and extraSuffix are not assigned in this class and are used only when
     * non-empty.
     */
    public static String appVersionName;
    public static int appVersionCode;
    public static String deviceModel;
    public static int sdkVersion;
    public static String manufacturer;
    public static String extraSuffix;
    public static String osVersion;
    public static String channel;
    public static String phoneType;
    public static String deviceId;
    public static int deviceIdType;
    public static String modelLowerCase;
    public static String brand;
    public static String userAgent;
    public static String macAddress;
    public static String androidId;
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    public static int screenDensityDpi;
    private static Gson gson;

    /**
     * Returns null for null input without touching Gson; otherwise parsing goes to the shared Gson
     * instance, so malformed JSON surfaces as Gson's exception.
     */
    public static <T> T fromJson( String json, Class<T> classOfT) {
        if(json == null)
            return null;
        return gson.fromJson(json, classOfT);
    }

    static {
        // Created once when the class loads, before fromJson can run.
        gson = new Gson();
    }

    /**
     * Used for the local_date parameter; the English locale keeps the digits ASCII whatever the
     * device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    final int ssidKeyLength = 32;

    /**
     * Package lookup failures are only printed, leaving pinfo or appInfo null for the steps below.
     */
    public ApiClient(Context context){

        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        try {
            appVersionName = pinfo.versionName;
            appVersionName = StringUtils.encode(appVersionName);
            appVersionCode = pinfo.versionCode;
            deviceModel = Build.MODEL;
            // Spaces are stripped before StringUtils.encode runs on the model name, and the same
            // is done for the manufacturer below.
            deviceModel = deviceModel.replaceAll(" ", "");
            deviceModel = StringUtils.encode(deviceModel);
            sdkVersion = Build.VERSION.SDK_INT;
            manufacturer = Build.MANUFACTURER;
            manufacturer = manufacturer.replaceAll(" ", "");
            manufacturer = StringUtils.encode(manufacturer);

            osVersion = Build.VERSION.RELEASE;
            osVersion = StringUtils.encode(osVersion);
            // Fallback channel, kept only when appInfo could not be read; otherwise the manifest
            // meta-data value replaces it, and Bundle.getString yields null when that key is
            // absent.
            channel = "channel_internation";
            if(appInfo != null){
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
                DebugLog.error("hqs","NetWork channel -> " + channel);
            }
            deviceId = DeviceIdUtil.getUniqueId(context);
            androidId = DeviceIdUtil.getAndroidId(context);
            deviceIdType = DeviceIdUtil.idSource;
            // Unlike deviceModel, this copy is lowercased but not passed through
            // StringUtils.encode.
            modelLowerCase = Build.MODEL.replace(" ","").toLowerCase();
            brand = Build.BRAND.replace(" ","").toLowerCase();

        } catch (UnsupportedEncodingException e) {
            // An encoding failure skips every assignment after the failing one, leaving those
            // statics at their earlier values.
            e.printStackTrace();
        }
        // Joins manufacturer, lowercase model and OS release with underscores, adds extraSuffix
        // without spaces when set, and lowercases the whole; e.g. manufacturer "Maker", model "Ab
        // 12" and release "13" give "maker_ab12_13" where encoding changes nothing.
        phoneType = manufacturer+"_"+modelLowerCase+"_"+osVersion;
        if (!TextUtils.isEmpty(ApiClient.extraSuffix)) {
            phoneType += ("_" + ApiClient.extraSuffix.replaceAll(" ", ""));
        }
        phoneType = phoneType.toLowerCase();

        try {
            // Any failure reading the display is ignored, leaving the screen fields at their
            // previous values, which are 0 before the first success.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            screenDensityDpi = metrics.densityDpi;
            screenDensity = metrics.density;
        } catch (Throwable e) {
        }

        Request.Builder builder = new Request.Builder();
        builder.url(AppConfig.getBaseUrl());

        Request request = builder.build();
        httpClient.newCall(request);
    }
    @Override
    protected void addHeaders(Request.Builder builder) {
        // Added to every request; the User-Agent header follows only when userAgent is non-empty.
        builder.addHeader("Connection", "Keep-Alive");
        //设置浏览器ua
        try {
            if (!TextUtils.isEmpty(ApiClient.userAgent)) {
                builder.addHeader("User-Agent", ApiClient.userAgent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void addCommonParams(String strUrl, ParamMap params) {
        // Logs the URL unconditionally through DebugLog, then writes the shared parameters into
        // the caller's map.
        DebugLog.error("netRequest: ","url: "+strUrl);
        params.put("ver", appVersionName);
        params.put("source", "android_app");
        params.put("device_id", deviceId);
        params.putInt("device_id_type", deviceIdType);
        params.put("android_id", androidId);
        params.putLong("client_user_id", AccountHelper.getUid());
        params.put("channel", channel);
        params.put("phone_type", phoneType);
        params.put("source", "android_app");
        params.put("os", osVersion);
        params.putInt("sdk", sdkVersion);
        params.putInt("screen_width", screenWidth);
        params.putInt("screen_height", screenHeight);
        params.putFloat("screen_density", screenDensity);
        params.putInt("screen_densityDpi", screenDensityDpi);
        params.putLong("user_id", AccountHelper.getUid());
        // Date from the device clock in its default time zone, in yyyy-MM-dd form.
        params.put("local_date", dateFormat.format(new Date()));
        // 9 is sent on Wi-Fi and 8 for any other state, including no connection; the state comes
        // from the cached NetStatusObserver snapshot.
        if (NetStatusObserver.getCurrentState().isWifi) {
            params.putInt("yd_network_status", 9);
        } else {
            params.putInt("yd_network_status", 8);
        }

        //mac 地址
        if(!TextUtils.isEmpty(ApiClient.macAddress)) {
            params.put("mac",macAddress);
        }

        // Currency and country code are sent only when the account has non-empty values.
        if(!TextUtils.isEmpty(AccountHelper.getAccount().currency)){
            params.put("currency",AccountHelper.getAccount().currency);
        }

        if(!TextUtils.isEmpty(AccountHelper.getAccount().currentCountryCode)){
            params.put("cy",AccountHelper.getAccount().currentCountryCode);
        }

        //传入语言类型
        params.put("language", LanguageManager.getInstance().getSavedLanguageId());

        // Every parameter put before this line is signed, except the keys in signKeysToRemove;
        // getSigningSecret may add "ssid" here, so it is signed too. xyy is added afterwards and is
        // excluded anyway.
        String sign = buildSign(strUrl, params);
        // buildSign returns null if signing throws, and that null is what gets put here.
        params.put("sign", sign);

        // Put after signing so it never affects the signature.
        String sunXYY = AccountHelper.getAccount().xyy();
        if (sunXYY != null) {
            params.put("xyy",sunXYY);
        }

    }

    @Override
    protected void onRequestFinished(String url) {

    }

    @Override
    protected void handleResponseCode(ApiResult ret) {
        // Codes 600, 601 and 700 are each posted as an IntHolder carrying the code; every other
        // code is ignored here.
        if(ret.getCode() == 601){
            EventBus.getDefault().post(new IntHolder(601));
        }
        if(ret.getCode() == 600){
            EventBus.getDefault().post(new IntHolder(600));
        }
        if(ret.getCode() == 700){
            EventBus.getDefault().post(new IntHolder(700));
        }
    }
    /**
     * Keys left out of the signed map; listing sign and xyy keeps values already present under
     * those keys out of the signature.
     */
    private final String[] signKeysToRemove = new String[]{"nick", "content", "feeling", "alipay_realname", "sign", "xyy"};

    /**
     * The secret is fetched first because getSigningSecret may add ssid to params, and that has to
     * happen before the map is copied.
     */
    private String buildSign(String url, ParamMap params) {
        try {
            String secret = getSigningSecret(url, params);
            String canonicalUrl = getUrlPath(url);
            // A copy is made only when an excluded key is present, so the caller's map keeps all
            // its keys; with none present the original map is signed directly.
            HashMap newParas = null;
            for(String key: signKeysToRemove){
                if(params.containsKey(key)){
                    if(newParas == null)
                        newParas = new HashMap<>(params);
                    newParas.remove(key);
                }
            }

            if(newParas == null)
                newParas = params;

            // Only the method literal POST, the URL path and the filtered map enter the HMAC-SHA1,
            // so host and query string do not change the signature.
            return SignUtil.hmacSha1Sign("POST", canonicalUrl, newParas, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and turns into a null signature.
        return null;
    }

    /**
     * 取得url的path部分(即去掉protocol和host和参数部分)
     */
    private static String getUrlPath(String url) {
        try {
            URL javaUrl = new URL(url);
            return javaUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();

            LogHelper.error("NetWork", e.getMessage() == null ? "null" : e.getMessage());

            if (url.indexOf("http://") != -1)
                return url.substring(url.indexOf("/", 8));
            else
                return url.substring(url.indexOf("/"));
        }
    }

    @Override
    protected String logRequestUrl(String url) {
        // Logs only in debug mode and always returns the URL unchanged.
        if(AppContext.isDebugMode()) {
            DebugLog.error("ydnetwork", "request url:" + url);
        }
        return url;
    }

    @Override
    protected void logResponse(String response, String strUrl) {
        try {
            // Endpoints that isLoggableUrl rejects are logged at debug level, all others at error
            // level.
            if(isLoggableUrl(strUrl)) {
                LogHelper.error("network", "url:" + strUrl + "\n response :" + response);
            } else {
                LogHelper.debug("network", "url:" + strUrl + "\n response :" + response);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**判断是否需要log上报*/
    private boolean isLoggableUrl(String url){
        // Null or empty URLs are never marked loggable.
        if(TextUtils.isEmpty(url)){
            return false;
        }

        // Only the text after the last slash is compared, so a query string makes it miss the
        // list, e.g. ".../search?x=1" yields "search?x=1" and returns true.
        String mStrUrl = url.substring(url.lastIndexOf("/") + 1);
        DebugLog.error("mStrUrl", mStrUrl);
        switch (mStrUrl){
            case "upload_invite_code":
            case "get_friends_num":
            case "facebook_connect":
            case "get_step_share_info":
            case "energy_rank":
            case "report_runner_path_data":
            case "change_integral":
            case "invite_list":
            case "invite_many":
            case "report_running_recover":
            case "msg_center":
            case "search":
            case "server":
            case "verify":
            case "get_invite_code":
            case "question_helpful_or_not":
            case "get_phone_num":
            case "main_page":
            case "fans_list":
            case "show":
            case "check_update":
            case "task_info":
            case "sports_rank":
            case "get_user_group_run_step":
            case "energy_record":
            case "members_list":
            case "get_runner_info":
            case "friends_list":
            case "exchange_show_page":
            case "nearby_user_list":
            case "recommend":
            case "self_homepage":
            case "upload_file":
            case "get_msg_list":
            case "report_running_cmd":
            case "get_runner_path_data":
            case "verify_phone_code":
            case "task_center":
            case "follow_list":
            case "app_event":
            case "get_user_id_by_device":
            case "click_sport_like":
                return false;
        }
        return true;
    }

    @Override
    public boolean isNetworkConnected() {
        // Reads the cached snapshot, which refreshes first when it is missing or is a stale
        // disconnected state.
        return NetStatusObserver.getCurrentState().isConnected;
    }

    @Override
    public boolean isInvalidUrl(String strUrl) {
        return TextUtils.isEmpty(strUrl) || (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"));

    }

    /**返回签名密钥*/
    private String getSigningSecret(String url,ParamMap params){
        // Only URLs containing report_runner_info_step_batch may get a derived secret; all others
        // use the configured one unchanged.
        String defaultSecret = AppConfig.getInstance().getSignSecret();
        String secret = defaultSecret;
        if(isBatchStepReport(url)) {
            try {
                // A missing id reads as 5; zero or negative values keep the configured secret and
                // add no ssid.
                int ssid = DataSyncManager.getPrefs("ssid").getInt("id", 5);
                if(ssid > 0){
                    secret = encodeSsid(ssid, secret);
                    // ssid is added only when derivation produced a different secret; when
                    // encodeSsid fell back to its input, the configured secret is kept without
                    // ssid.
                    if(!defaultSecret.equals(secret)){
                        params.putInt("ssid",ssid);
                    } else {
                        secret = defaultSecret;
                    }
                }
            } catch (Throwable e) {
            }
        }
        return secret;
    }

    /**加密ssid*/
    private String encodeSsid(int ssidNum,String secretStr){
        // Returns secretStr unchanged on any failure, or when the key list is missing, has fewer
        // than ssidNum entries, or its first key is not 32 characters long; ssidNum is 1-based.
        String result = secretStr;
        try {
            String[] sessionKeys = AppConfig.getInstance().getSsidList();
            //密钥库不存在或者小于请求角标，或者密钥长度不是32位，返回默认密钥
            if(sessionKeys == null || sessionKeys.length < ssidNum || 32 != sessionKeys[0].length()){
                return result;
            }
            StringBuilder sb = new StringBuilder();
            //转字节码遍历
            char[] array = secretStr.toCharArray();
            // Each character code is written in base 32, and every digit, most significant first,
            // selects a character from key ssidNum-1; e.g. code 65 splits into digits 2 and 1,
            // appending that key's characters at indexes 2 and 1.
            for (int c = 0; c < secretStr.length(); c++) {
                int charCode = array[c];
                int[] positon = new int[32];
                int maxZ = 0;
                //按32进制拆分当前字符，得到各位索引
                while (charCode > 0){
                    // Digits are stored least significant first; a char code up to 65535 needs at
                    // most four of the 32 slots.
                    positon[maxZ] = charCode % 32;
                    charCode = charCode / 32;
                    maxZ++;
                }
                // maxZ now points at the highest digit; a char code of 0 leaves it at -1 and
                // appends nothing.
                maxZ--;
                //从高位到低位，使用索引角标从密钥库取出具体密钥字符
                for (int x = maxZ; x >= 0; x--) {
                    sb.append(sessionKeys[ssidNum-1].charAt(positon[x]));
                }
            }
            //加密后字符串进行base64，避免非法字符串显示
            result = Base64.encodeToString(sb.toString().getBytes(),Base64.NO_WRAP);
        } catch (Throwable e) {
        }

        // The collected characters are Base64-encoded without line breaks from their platform
        // default charset bytes, and that string is the new secret.
        return result;
    }

    /**判断是否是静默批量上传*/
    private boolean isBatchStepReport(String url){
        // Plain substring match anywhere in the URL, query string included.
        return  url.indexOf("report_runner_info_step_batch") >= 0;
    }
}
