/*
 * Holds the process-wide remote app configuration: login switches, ad switches and ad lists,
 * currency and mall currency lists, language packages and pay point prices. syncServiceConfig
 * first replays the JSON cached in the "app_config" preferences through parseConfig, then posts to
 * the app_config endpoint. A successful body is parsed, cached and stops further retries, while a
 * non-success result schedules a delayed retry on the main looper. parseConfig fills the public
 * fields, stores the shake and dns switches in the per-user preference store and notifies both
 * listeners. In the main process it then checks the saved language's local file against the
 * package MD5 and downloads it on mismatch.
 */
package com.talsaro.sport.health.appconfig;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.litesuits.a.a.g;
import com.litesuits.common.b.b_2;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.net.download.FileDownloader;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sport.language.LanguagePackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用程序配置类
 */
public class AppConfig
{
    /**
     * 配置加载完成监听器
     */
    public interface OnConfigUpdatedListener
    {
        /**
         * Called at the end of every parseConfig run, for the cached copy as well as for a server
         * response, so one sync can fire it twice.
         */
        void onConfigUpdated();
    }

    /**
     * 登录开关变化通知接口
     */
    public interface SwitchListener
    {
        /**
         * Each callback gets the raw switch integer; the is...Enabled methods below treat only 1
         * as enabled.
         */
        void onGoogleSwitchChanged(int status);

        void onFacebookSwitchChanged(int status);

        void onInsSwitchChanged(int status);  // Ins开关变化回调
    }

    /**
     * A single slot: setting a new listener replaces the previous one, and null stops
     * notifications.
     */
    public SwitchListener switchListener;

    /**
     * 设置开关变化监听
     */
    public void setSwitchListener(SwitchListener switchListener)
    {
        this.switchListener = switchListener;
    }

    /**
     * 配置加载完成监听器
     */
    private com.talsaro.sport.health.appconfig.AppConfig.OnConfigUpdatedListener configListener;

    /**
     * 设置全局配置监听
     */
    public void setConfigListener(OnConfigUpdatedListener configListener)
    {
        this.configListener = configListener;
    }

    /**
     * ins登录 开关
     */
    public int insLoginSwitch = 0;
    /**
     * google登陆开关
     */
    public int googleLoginSwitch = 0;

    /**
     * facebook登陆开关
     */
    public int facebookLoginSwitch = 0;
    /**
     * ins分享入口开关（0：关闭，1：开启）
     */
    public int insShareSwitch = 0;
    /**
     * 手机号登陆开关
     */
    public int phoneLoginSwitch = 1;

    /**
     * 开屏广告开关
     */
    public int splashScreenAdsSwitch;
    /**
     * 首页广告开关
     */
    public int mainPageAdsSwitch;
    /**
     * 激励广告开关
     */
    public int rewardAdsSwitch;

    /**
     * 钱包广告开关
     */
    public int walletAdsSwitch;
    /**
     * 运动历史页面展示广告开关
     */
    public int historyAdsSwitch;
    /**
     * 插页广告开关 历史领取激励广告开关
     */
    public int interstitialHistoryRewardSwitch;
    /**
     * 插页广告开关 运动结束开关
     */
    public int interstitialRunDataSwitch;

    /**
     * 开屏广告聚合列表
     */
    public JSONArray splashScreenAdsList;
    /**
     * 首页广告聚合列表
     */
    public JSONArray mainPageAdsList;
    /**
     * 激励广告聚合列表
     */
    public JSONArray rewardAdsList;

    /**
     * 钱包广告聚合列表
     */
    public JSONArray walletAdsList;
    /**
     * 运动历史页面展示广告聚合列表
     */
    public JSONArray historyAdsList;
    /**
     * 插页广告聚合列表 历史领取激励广告聚合列表
     */
    public JSONArray interstitialHistoryRewardList;
    /**
     * 插页广告聚合列表 运动结束聚合列表
     */
    public JSONArray interstitialRunDataList;
    /**
     * 支持的货币币种列表
     */
    public ArrayList<com.talsaro.sport.health.appconfig.CurrencyInfo> currencyList = new ArrayList<com.talsaro.sport.health.appconfig.CurrencyInfo>();
    /**
     * 商城支持的币种列表
     */
    public ArrayList<String> mallCyList = new ArrayList<String>();

    /**
     * 语言设置
     */
    public LinkedHashMap<String, LanguagePackage> languageMap = new LinkedHashMap<String, LanguagePackage>();
    /**
     * Stays null until a config is parsed, and becomes null again whenever a parsed config has no
     * pay_point object, because PayPoint.parse returns null for it.
     */
    public PayPoint payPoint;
    /**
     * Runs retries on the main thread. cancelRetry sets it to null, after which scheduleRetry and
     * cancelRetry return at once, so retrying ends for the life of this instance.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no config has been parsed in this process yet; isDnsEnabled then falls back to the
     * value parseConfig stored earlier.
     */
    public int dnsSwitch = -1;

    /**
     * Double-checked locking on the class; instance is volatile, so a thread that sees it non-null
     * also sees the finished constructor.
     */
    public static AppConfig getInstance()
    {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private static volatile AppConfig instance;

    /**
     * 全局配置数据
     */
    public void syncServiceConfig()
    {

        // Applies the cached config before the request so fields have values while the call is
        // pending; loadLocalConfig only does this on the first attempt, not on retries.
        loadLocalConfig();

        final long lastModifyTs = AppContext.getPreferences("app_config").getLong("app_config_ts", 0);

        final long curTs = System.currentTimeMillis();
        String url = com.talsaro.sport.health.base.account.AppConfig.apiHost + "/app_config/app_config";
        ParamMap pms = ParamMap.create();
        pms.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().post(url, pms, new NetCallbacks.NetCallback()
        {
            @Override
            public void onNetFinished(ApiResult apiResult)
            {
                try {
                    if (apiResult.isSuccess()) {
                        JSONObject info = apiResult.getBody();
                        // A success without a body returns without caching, marking the config
                        // loaded or scheduling a retry.
                        if (info == null) return;

                        // Parsed before caching, so a body that makes parseConfig throw is neither
                        // stored nor marks the config loaded; the catch below only logs and
                        // schedules no retry.
                        parseConfig(info);
                        // Once set, any later scheduleRetry call returns immediately.
                        configLoaded = true;
                        cancelRetry();
                        SharedPreferences.Editor editor = AppContext.getPreferences("app_config").edit();
                        // The whole response root is cached, not just data, because
                        // loadLocalConfig hands it back to parseConfig, which reads the data key
                        // itself.
                        editor.putString("app_config_data", info.toString()).apply();
                        editor.putLong("app_config_ts", System.currentTimeMillis()).apply();
                    } else {
                        // Every non-success result, including server errors, goes through
                        // scheduleRetry.
                        scheduleRetry();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogHelper.error("syncServiceConfig", "syncServiceConfig error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 解析json配置
     *
     * @param root
     */
    private void parseConfig(JSONObject root)
    {
        // Login switches, currencies and languages change only when data exists; otherwise an
        // empty object is used below, so the ad fields keep their values while mallCyList is
        // emptied and payPoint becomes null.
        JSONObject info = root.optJSONObject("data");
        if (info != null) {
            int tmp_ins_switch = info.optInt("ins_login_switch", 0);
            int tmp_google_switch = info.optInt("google_login_switch", 0);
            int tmp_facebook_switch = info.optInt("facebook_login_switch", 0);
            // A missing phone_login_switch parses as 0, turning phone login off even though the
            // field starts at 1.
            int tmp_phonelogin_switch = info.optInt("phone_login_switch", 0);
            int tmp_insshare_switch = info.optInt("ins_share_switch", 0);

            /** 解析摇一摇开关 */
            int tmp_shake_switch = info.optInt("shake_switch", 1);
            // Defaults to 1 when absent and is stored in the per-user store under the key
            // shack_switch_status, which readers must use exactly.
            DataSyncManager.getPrefStore().putInt("shack_switch_status", tmp_shake_switch);

            //dns开关
            dnsSwitch = info.optInt("dns_switch", 1);
            // Defaults to 1 when absent; storing it lets isDnsEnabled answer in a later process
            // before any config has been parsed.
            DataSyncManager.getPrefStore().putInt("dns_switch_status", dnsSwitch);

            insLoginSwitch = tmp_ins_switch;
            googleLoginSwitch = tmp_google_switch;
            facebookLoginSwitch = tmp_facebook_switch;
            phoneLoginSwitch = tmp_phonelogin_switch;
            insShareSwitch = tmp_insshare_switch;

            // Listeners are called on every parse, whether or not the values changed, and on the
            // thread that runs parseConfig.
            if (switchListener != null) {
                switchListener.onGoogleSwitchChanged(tmp_google_switch);
                switchListener.onFacebookSwitchChanged(facebookLoginSwitch);
                switchListener.onInsSwitchChanged(insLoginSwitch);
            }

            JSONArray tmpCurrencyArray = info.optJSONArray("currency_list_v2");
            // Cleared first, so a config without currency_list_v2 leaves the list empty rather
            // than stale.
            currencyList.clear();
            if (tmpCurrencyArray != null && tmpCurrencyArray.length() > 0) {
                for (int i = 0; i < tmpCurrencyArray.length(); i++) {
                    CurrencyInfo info1 = new CurrencyInfo();
                    JSONObject curcurrency = tmpCurrencyArray.optJSONObject(i);
                    info1.currency = curcurrency.optString("currency");
                    info1.symbol = curcurrency.optString("symbol");
                    // A missing divide key gives 0.
                    info1.divideValue = curcurrency.optInt("divide");
                    currencyList.add(info1);
                }
            }
            JSONArray tmpLanguageArray = info.optJSONArray("language_list");
            // Rebuilt on each parse and keyed by languageOsName.
            languageMap.clear();
            if (tmpLanguageArray != null && tmpLanguageArray.length() > 0) {
                final int length = tmpLanguageArray.length();
                if (length > 0) {
                    JSONObject languageItem;
                    for (int i = 0; i < length; i++) {
                        languageItem = tmpLanguageArray.optJSONObject(i);
                        final LanguagePackage languagePackage = new LanguagePackage();
                        languagePackage.parseJson(languageItem);
                        // A later entry with the same languageOsName replaces the earlier package
                        // but keeps that key's original position in the LinkedHashMap.
                        languageMap.put(languagePackage.languageOsName, languagePackage);
                    }
                    //data cache store
                    AccountHelper.getCache().putString("language_list", tmpLanguageArray.toString());
                }
            }
        }

        if (info == null) info = new JSONObject();
        JSONObject ads_info = info.optJSONObject("ads_info");
        if (ads_info != null) {
            // Keys missing from ads_info become 0.
            splashScreenAdsSwitch = ads_info.optInt("splash_screen_ads_switch");
            mainPageAdsSwitch = ads_info.optInt("main_page_ads_switch");
            rewardAdsSwitch = ads_info.optInt("reward_ads_switch");
            walletAdsSwitch = ads_info.optInt("wallet_ads_switch");
            historyAdsSwitch = ads_info.optInt("history_ads_switch");
            interstitialHistoryRewardSwitch = ads_info.optInt("interstitial_ad_history_reward_switch");
            interstitialRunDataSwitch = ads_info.optInt("interstitial_ad_run_data_switch");
        }

        JSONObject ads_info_v2 = info.optJSONObject("ads_info_v2");
        if (ads_info_v2 != null) {
            // The v2 lists reuse the _switch key names; a key that is absent or not an array sets
            // that list to null.
            splashScreenAdsList = ads_info_v2.optJSONArray("splash_screen_ads_switch");
            mainPageAdsList = ads_info_v2.optJSONArray("main_page_ads_switch");
            rewardAdsList = ads_info_v2.optJSONArray("reward_ads_switch");
            walletAdsList = ads_info_v2.optJSONArray("wallet_ads_switch");
            historyAdsList = ads_info_v2.optJSONArray("history_ads_switch");
            interstitialHistoryRewardList = ads_info_v2.optJSONArray("interstitial_ad_history_reward_switch");
            interstitialRunDataList = ads_info_v2.optJSONArray("interstitial_ad_run_data_switch");
        }

        JSONArray tmpMallCyArray = info.optJSONArray("mall_cy_list");
        // Cleared on every parse, so without mall_cy_list the list ends up empty.
        mallCyList.clear();
        if (tmpMallCyArray != null && tmpMallCyArray.length() > 0) {
            int cylength = tmpMallCyArray.length();
            for (int i = 0; i < cylength; i++) {
                mallCyList.add(tmpMallCyArray.optString(i));

            }
        }
        payPoint = PayPoint.parse(info.optJSONObject("pay_point"));
        // Fired only after all fields above are set, so the listener reads a complete config.
        if (configListener != null) {
            configListener.onConfigUpdated();
        }

        //config for language
        if (AppContext.isMainProcess()) {
            g.a(new Runnable()
            {
                @Override
                public void run()
                {
                    downloadLanguageFile();
                }
            });
        }
    }

    private AppConfig()
    {

    }

    /**
     * Volatile because the network callback sets it and the retry runnable reads it.
     */
    private volatile boolean configLoaded;
    /**
     * Starts at 1 and grows with each scheduled retry. First failure: 1 s delay, count becomes 2,
     * and the retry runs because 2 <= 2. Second failure: 2 s delay, count becomes 3, and the
     * runnable cancels retrying. So there are at most two retries.
     */
    private int retryCount = 1;
    private final int maxRetry = 2;

    private void loadLocalConfig()
    {
        // Only the first attempt replays the cache, so retries do not apply the stored config
        // again.
        if (retryCount == 1) {
            String cacheData = AppContext.getPreferences("app_config").getString("app_config_data", "");
            if (!TextUtils.isEmpty(cacheData)) {
                try {
                    // A cached string that cannot be parsed is only logged, and the fields keep
                    // their current values.
                    parseConfig(new JSONObject(cacheData));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void scheduleRetry()
    {
        // Nothing is scheduled once the config is loaded or retrying has been cancelled.
        if (configLoaded || retryHandler == null) return;

        retryHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The limit is checked when the runnable runs, using the count already raised by
                // the post below.
                if (retryCount <= maxRetry) {
                    syncServiceConfig();
                } else {
                    cancelRetry();
                }
            }
        }, 1000 * retryCount++);
    }

    private void cancelRetry()
    {
        if (retryHandler == null) return;
        // Drops every pending retry posted on this handler before the handler is released.
        retryHandler.removeCallbacksAndMessages(null);
        retryHandler = null;
    }

    /**
     * 获取google开关状态
     *
     * @return
     */
    public boolean isGoogleLoginEnabled()
    {
        // Any value other than 1, including a server default of 0, counts as disabled.
        return googleLoginSwitch == 1;
    }

    /**
     * 获取ins开关状态
     *
     * @return
     */
    public boolean isInsLoginEnabled()
    {
        return insLoginSwitch == 1;
    }

    /**
     * 获取facebook开关状态
     *
     * @return
     */
    public boolean isFacebookLoginEnabled()
    {
        return facebookLoginSwitch == 1;
    }

    /**
     * 获取手机号登陆开关状态
     *
     * @return
     */
    public boolean isPhoneLoginEnabled()
    {
        return phoneLoginSwitch == 1;
    }


    /**
     * dns开关是否打开
     */
    public boolean isDnsEnabled()
    {
        // With -1 (nothing parsed in this process) the stored value is read, and -1 is its
        // default, so a switch that was never stored reads as disabled.
        if (dnsSwitch == -1)
            return DataSyncManager.getPrefStore().getInt("dns_switch_status", dnsSwitch) == 1;
        else {
            return dnsSwitch == 1;
        }
    }


    /**
     * 下载语言包到本地文件
     */
    private void downloadLanguageFile()
    {
        InputStream inputStream = null;
        try {
            // The saved language code is used both as the key into languageMap and as the file
            // name <code>.xml in the local directory.
            final String savedRealLanguage = LanguageManager.getInstance().getSavedRealLanguage();
            final String languagePackageAssetName = savedRealLanguage + ".xml";
            final LanguagePackage languagePackage = languageMap.get(savedRealLanguage);

            File languageFile = new File(StoragePaths.getLocalDir(), languagePackageAssetName);
            if (languageFile.exists()) {
                inputStream = new FileInputStream(languageFile);
            }
            String fileLocalMd5 = "";
            if (inputStream != null) {
                // The local file's contents are hashed and compared case-insensitively with the
                // package's md5. On mismatch the old file is deleted and a FileDownloader fetches
                // packageUrl to the same path.
                fileLocalMd5 = StringUtils.toMd5String(b_2.a(inputStream));
            }
            final boolean md5Equal = fileLocalMd5.equalsIgnoreCase(languagePackage.md5);
            if (!md5Equal) {
                languageFile.delete();
                new FileDownloader(languagePackage.packageUrl, languageFile).start();
            }
        } catch (Throwable e) {
            // Any failure is only logged, and the finally block still closes the stream.
            e.printStackTrace();
            LogHelper.error("tryConfigLanguage", "downloadLanguageLocal asset mad5 error:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

}
