/*
 * Holds app-wide configuration: server URLs built once from an overridable API host, fixed network
 * and debug values, storage paths, and a long list of typed settings. Every setting is stored as a
 * string through getRawPref and setRawPref in SettingDbHelper's expand-setting table. The typed
 * getters parse that string and fall back to a default when it is missing or unparseable. Several
 * keys are prefixed with the current user id from AccountHelper, so those settings are kept per
 * account. The single instance is reached through getInstance, and setContext supplies the Context
 * that storage and cache-path calls use.
 */
package com.talsaro.sport.health.base.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.data.SettingDbHelper;
import com.talsaro.sport.health.base.report.NetworkHelper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppConfig {
    /**
     * Starts true and is set to false by clearUserData.
     */
    public static final AtomicBoolean ready = new AtomicBoolean(true);
    /**
     * The API host keeps its given value unless the system property sporti.api.host names another
     * (-Dsporti.api.host=http://127.0.0.1:8080). It is read here, before the URLs below are built.
     */
    public static String apiHost = System.getProperty("sporti.api.host", "https://api.sport.example");

    /**
     * Any other host the code names ("http://test-api.example") keeps its given value unless the
     * system property sporti.host.{host name} names another
     * (-Dsporti.host.test-api.example=http://127.0.0.1:8080).
     */
    public static String resolveHost(String given) {
        // Takes the text after the first "://" as the property suffix; with no "://", indexOf
        // gives -1, so the first two characters are dropped and "localhost" is looked up as
        // sporti.host.calhost.
        return System.getProperty("sporti.host." + given.substring(given.indexOf("://") + 3), given);
    }
    /**
     * These URLs are fixed when the class loads; setBaseUrl later changes only sportBaseUrl, not
     * them.
     */
    public static final String getHeadBatchUrl = apiHost + "/sport/get_head_batch";
    public static final String reportRunningCmdUrl = apiHost + "/sport/v2/report_running_cmd";
    public static final String fbVerifyUrl = apiHost + "/sport/login/fb/verify";
    public static final String ggpVerifyUrl = apiHost + "/sport/login/ggp/verify";
    private static String sportBaseUrl = apiHost + "/sport/";
    public static final String insVerifyUrl = apiHost + "/sport/login/ins/verify";
    public static int bufferSize = 1024;
    public static File getCrashDir() {
        return new File(Environment.getExternalStorageDirectory(), "/sportapp/crash/");
    }

    public static int defaultColor = 0x66000000;

    public int getConnectTimeout() {
        return 2000;
    }

    public int getReadTimeout() {
        return 3000;
    }

    /**
     * 1 in a debug build, else 0.
     */
    public int getDebugMode() {
        return AppContext.isDebugMode() ? 1 : 0;
    }

    public String getSignSecret() {
        return "YOUR_SIGN_SECRET";
    }

    public int getRunCostTimeMax() {
        return getIntPref("in_run_cost_time_max", 0);
    }

    public String getVoiceBroRateType() {
        return getPrefOrDefault("voice_bro_rate_type", "");
    }

    public String getVoiceBroRateTypeLegacy() {
        return getPrefOrDefault("oice_bro_rate_type", "");
    }

    public void setLaterLoginEnable(int count) {
        setIntPref("prefs_later_login_enable", count);
    }

    public int getLaterLoginEnable() {
        return getIntPref("prefs_later_login_enable", 0);
    }


    private final String appealStatusKey = "run_data_appeal_status";

    public void setRunDataAppealStatus() {
        setBooleanPref(appealStatusKey, true);
    }

    public boolean isRunDataAppealed() {
        return getBooleanPref(appealStatusKey, false);
    }

    public float getCorrectValue() {
        return getFloatPref("prefs_correct_value");
    }

    public int getUserSex() {
        return getIntPref("prefs_user_info_user_sex", 0);
    }

    public final String runningStatusKey = "prefs_app_running_status";

    public void setAppRunningStatus(int status) {
        setIntPref(runningStatusKey, status);
    }

    public boolean isAppRunning() {
        // Any stored non-zero status counts as running; a missing or unparseable value reads as 0.
        return getIntPref(runningStatusKey, 0) != 0;
    }

    public int getAppRunningStatus() {
        return getIntPref(runningStatusKey, 0);
    }

    public static void setBaseUrl(String url) {
        // Appends "/sport/" to the argument, so "X" yields "X/sport/"; a url ending in "/" would
        // give "//sport/".
        sportBaseUrl = url + "/sport/";
    }

    public static String getBaseUrl() {
        return sportBaseUrl;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getStoragePath() {
        // Uses the external storage root whenever the platform returns one, otherwise the cache
        // path, which may be null.
        if( Environment.getExternalStorageDirectory() != null ){
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return getCachePath();
    }

    private AppConfig() {
    }

    private static class SingletonHolder {

        /**
         * Created when SingletonHolder is first touched in getInstance; class initialisation makes
         * this run once.
         */
        private static final AppConfig INSTANCE = new AppConfig();
    }

    public static AppConfig getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public String getCachePath() {
        String cachePath = null;
        try {
            // The external cache is tried when a context exists and external storage is mounted,
            // or when external storage is not removable; otherwise the internal cache directory is
            // used.
            if ((context != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    || !Environment.isExternalStorageRemovable()) {
                // 外部存储可用时优先使用外部缓存目录，取不到时退回内部缓存目录
                try {
                    File cachePathFile = context.getExternalCacheDir();
                    if ( cachePathFile != null){
                        cachePath = cachePathFile.getPath();
                    }else {
                        // A null external cache directory falls back to the internal one.
                        cachePath = context.getCacheDir().getPath();
                    }

                }catch (Throwable e){
                    e.printStackTrace();
                }
            } else {
                if( context != null)
                    cachePath = context.getCacheDir().getPath();
            }
        }catch (Throwable e){
            e.printStackTrace();
            if( context != null)
                cachePath = context.getCacheDir().getPath();
        }

        // Null when setContext was never called, since every branch that builds a path needs the
        // context.
        return cachePath;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context = null;

    public boolean isRunningVoiceRedPoint() {
        return getBooleanPref("running_voice_red_point_flag", false);
    }

    public boolean isRunningVoiceSnakeRedPoint() {
        // The key is prefixed with the current uid, so uid 42 reads
        // "42running_voice_snake_red_point_flag"; it defaults to true until set for that user.
        return getBooleanPref(AccountHelper.getUid() + "running_voice_snake_red_point_flag", true);
    }

    public void setRunningVoiceSnakeRedPoint(boolean showRedPoint) {
        setBooleanPref(AccountHelper.getUid() + "running_voice_snake_red_point_flag", showRedPoint);
    }

    public boolean isRunningVoiceSnakeCloseTips() {
        return getBooleanPref(AccountHelper.getUid() + "running_voice_snake_close_tips", true);
    }

    public void setRunningVoiceSnakeCloseTips(boolean showTips) {
        setBooleanPref(AccountHelper.getUid() + "running_voice_snake_close_tips", showTips);
    }

    public void setPersonLoginWay(int loginway) {
        setIntPref("prefs_person_login_way", loginway);
    }

    public int getPersonLoginWay() {
        return getIntPref("prefs_person_login_way", -1);
    }

    public int getUserInfoSex() {
        // Read from the account's user info, unlike getUserSex, which reads a stored setting.
        return AccountHelper.getAccount().getUserInfo().sex;
    }

    String[] ssidCache = null;

    public String[] getSsidList() {
        try {
            // Once a non-empty list is cached it is never read again; an empty or missing value
            // leaves the cache null, so the next call reads again.
            if (ssidCache == null) {
                String str = NetworkHelper.getInstance().getString("ssid32", "");
                if (!TextUtils.isEmpty(str)) {
                    // "a,b" yields two entries; entries are not trimmed.
                    ssidCache = str.split(",");
                }
            }
            return ssidCache;
        } catch (Throwable t) {

        }
        // Any failure, including one from NetworkHelper, yields null.
        return null;
    }

    public long scaleValue(long def) {
        // Multiplies by 0.0565 and truncates toward zero: 1000 gives 56.5, cut to 56.
        return (long) (def * 0.0565);
    }

    public boolean isKeepScreenOn() {
        return getBooleanPref("prefs_keep_screen_on", false);
    }

    private final String tipScreenKey = "prefs_tipscreen";

    public boolean isTipScreenEnabled() {
        return isPrefEnabled(tipScreenKey);
    }

    private final String runLockScreenKey = "prefs_run_lock_screen";

    public boolean isRunLockScreen() {
        // Unlike most flags here, this one defaults to true.
        return getBooleanPref(runLockScreenKey, true);
    }

    private boolean isPrefEnabled(String key) {
        return getBooleanPref(key, false);
    }

    //开关
    public void setVoiceSwitch(boolean open) {
        setBooleanPref("PREFS_VOICE_SWITCH", open);
    }

    public boolean isVoiceSwitch() {
        return getBooleanPref("PREFS_VOICE_SWITCH", true);   //默认开启
    }

    //震动
    public void setVoiceShake(boolean shake) {
        setBooleanPref("PREFS_VOICE_SHAKE", shake);
    }

    public boolean isVoiceShake() {
        return getBooleanPref("PREFS_VOICE_SHAKE", true);   //默认震动
    }

    public void setTrickCount(int count) {
        setIntPref("trick_count", count);
    }

    public static int counter = 0;

    private final String keepScreenOnKey = "prefs_keep_screen_on";

    private String runFlagInfoKey = "run_flag_info";

    public void setRunFlagInfo() {
        setBooleanPref(runFlagInfoKey, true);
    }


    public void clearUserData() {
        try {
            // The steps run in order inside one try, so an exception stops the rest, the ready
            // flag included, without reaching the caller.
            removeKey("common_data_prefs_user_info_id");
            SettingDbHelper.getInstance(context).setLoginState(0);
            SettingDbHelper.getInstance(context).setUserId(-1L);
            SettingDbHelper.getInstance(context).setUserPhone("");

            removeKey("prefs_oauth_openid");
            removeKey("prefs_oauth_access_token");
            ready.set(false);
        } catch (Throwable t) {

        }
    }

    public void removeKey(String key) {
        // Stores an empty string rather than deleting the key; the typed getters then return their
        // defaults because "" does not parse, while getRawPref returns "".
        setRawPref(key, "");
    }


    public void setBooleanPref(String key, boolean val) {
        setRawPref(key, String.valueOf(val));
    }

    public void setFloatPref(String key, float val) {
        setRawPref(key, Float.toString(val));
    }

    public float getFloatPref(String key) {
        try {
            // A null or unparseable value (Float.parseFloat throws on both) falls through to 1.0,
            // so getStepLength and getStepCounterStep also default to 1.0.
            return Float.parseFloat(getRawPref(key));
        } catch (Throwable t) {
        }
        return (float) 1.0;// 默认为1
    }

    public void setIntPref(String key, int val) {
        setRawPref(key, Integer.toString(val));
    }


    public String getRawPref(String key) {
        // All reads and writes pass the Context from setContext to SettingDbHelper.getInstance.
        return SettingDbHelper.getInstance(context).getExpandSetting(key);
    }

    public void setRawPref(String key, String val) {
        SettingDbHelper.getInstance(context).putExpandSetting(key, val);
    }

    public void setPref(String key, String val) {
        setRawPref(key, val);
    }

    public int getIntPref(String key, int def) {
        int value;
        try {
            // Integer.parseInt throws on null, empty or non-numeric text such as "12a", so each of
            // these returns def.
            value = Integer.parseInt(getRawPref(key));
            return value;
        } catch (Throwable t) {

        }
        return def;
    }

    public long getLongPref(String key, long def) {
        long value;
        try {
            value = Long.parseLong(getRawPref(key));
            return value;
        } catch (Throwable t) {

        }
        return def;
    }


    public boolean getBooleanPref(String key, boolean def) {
        boolean result = def;
        try {
            String raw = getRawPref(key);
            // Matching ignores case, so "TRUE" reads as true; any other text, including "" from
            // removeKey, keeps def.
            if ("true".equalsIgnoreCase(raw)) {
                result = true;
            } else if ("false".equalsIgnoreCase(raw)) {
                result = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;

    }

    public String getPrefOrDefault(String key, String def) {
        String val = getRawPref(key);
        // Falls back to def only when the stored value is null; a value cleared by removeKey is ""
        // and is returned as is.
        return val == null ? def : val;
    }


    public void setGuidStatus(int guidStatus) {
        setIntPref(AccountHelper.getUid() + "guid_status", guidStatus);
    }

    //判断引导是否完成0没完成，1完成
    public boolean isGuidDone() {
        // The default 1 means a user with no stored status counts as having finished the guide.
        return getIntPref(AccountHelper.getUid() + "guid_status", 1) == 1;
    }

    public void setStepLength(float length) {
        setFloatPref("step_length", length);
    }

    public float getStepLength() {
        return getFloatPref("step_length");
    }

    private final String stepCounterTimeKey = "prefs_step_counter_time";

    public long getStepCounterTime() {
        return getLongPref(stepCounterTimeKey, 0);
    }

    private final String stepCounterStepKey = "prefs_step_counter_step";

    public float getStepCounterStep() {
        return getFloatPref(stepCounterStepKey);
    }

    public void setVoiceType(int type) {
        setIntPref("VOICE_TYPE", type);
    }

    public int getVoiceType() {
        // Falls back to 11 when the value is unset or unparseable.
        return getIntPref("VOICE_TYPE", 11);
    }


    public void setVoiceTypeString(String type) {
        setPref("VOICE_TYPE_STRING", type);
    }

    public void disableHardwareStepCallback() {
        setIntPref("prefs_hardware_step_sensor_callback", 0);
    }

    public void enableHardwareStepCallback() {
        setIntPref("prefs_hardware_step_sensor_callback", 1);
    }

    public boolean isHardwareStepCallbackEnabled() {
        // Only an exact stored 1 counts as enabled; the default 0 and any other value read as
        // disabled.
        return getIntPref("prefs_hardware_step_sensor_callback", 0) == 1;
    }


    public void enableHardwareStepSoftCheck() {
        setIntPref("prefs_hardware_step_soft_check", 1);
    }

    public int getHardwareStepSoftCheck() {
        return getIntPref("prefs_hardware_step_soft_check", 0);
    }


    public void setHealthUseFirst(int useFirst) {
        setIntPref(AccountHelper.getUid() + "health_use_first", useFirst);
    }

    public boolean isHealthUseFirst() {
        // Returns true while the per-user value is 0 or unset; storing any other number through
        // setHealthUseFirst makes it false.
        return getIntPref(AccountHelper.getUid() + "health_use_first", 0) == 0;
    }

    public final String shareTitleKey = "prefs_web_page_share_title";
    public final String shareContentKey = "prefs_web_page_share_content";
    public final String shareUrlKey = "prefs_web_page_share_url";
    public final String shareIconKey = "prefs_web_page_share_icon";
    public final String shareWxCircleContentKey = "prefs_web_page_share_wxcircle_content";
    public final String shareQqTitleKey = "prefs_web_page_share_qq_title";
    public final String shareQqContentKey = "prefs_web_page_share_qq_content";
    public final String shareQzoneContentKey = "prefs_web_page_share_qzone_content";
    public final String shareWbContentKey = "prefs_web_page_share_wb_content";


    public int getAiHealthFingerReportFlag() {
        return getIntPref(AccountHelper.getUid() + "ai_health_finger_original_data_report", 0);
    }

    /**
     * Set to true by AccountHelper.onLogout.
     */
    public boolean loggedOut = false;

    public boolean loggedIn = false;

    public void setHealthFirstFlag(int flag) {
        setIntPref(AccountHelper.getUid() + "health_first_flag", flag);
    }

    public int getHealthFirstFlag() {
        return getIntPref(AccountHelper.getUid() + "health_first_flag", 0);
    }
}
