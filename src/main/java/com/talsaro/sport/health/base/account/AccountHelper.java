/*
 * Gives static access to the signed-in account and the app's key-value cache. getAccount lazily
 * builds one shared Account, and getUid, getVip, getSessionKey and getUidString all read through
 * it. onLogout drops that Account so the next call builds a fresh one. onLogin and onLogout reset
 * data sync in every process, but broadcast and update the statistics user id only in the main
 * process.
 */
package com.talsaro.sport.health.base.account;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.net.ReportState;
import com.talsaro.sport.health.base.statistics.EventStatistics;
import com.talsaro.sport.health.preference.PrefixedPreferenceStore;
import com.talsaro.sport.health.preference.PreferenceStore;
import com.talsaro.sport.health.preference.SqlitePreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountHelper {

    private static Account uid;
    private static volatile PreferenceStore sPrefStore;

    public static long getUid() {
        return getAccount().uid();
    }

    public static int getVip() {
        return getAccount().vip();
    }

    public static String getSessionKey() {
        return getAccount().xyy();
    }

    public static PreferenceStore getCache() {
        if (sPrefStore == null) {
            sPrefStore = new SqlitePreferenceStore();
        }
        return sPrefStore;
    }

    /**
     * Each call wraps the shared store in a new prefixed view; the suffix "run" gives the prefix
     * "suffix_run".
     */
    public static PreferenceStore getSuffixedCache(String suffix) {
        return new PrefixedPreferenceStore(getCache(), "suffix_" + suffix);
    }

    public static String getUidString() {
        return Long.toString(getUid());
    }

    public static Account getAccount() {
        // The country is set up only when the Account is first created, not on later calls.
        if( uid == null){
            uid = new Account();
            uid.initCountry();
        }

        // Runs on every call while the id is still -1, so the reload is retried on each access
        // while no id is known.
        if( uid.uid() == -1l) {
            uid.reloadId();
        }
        return uid;
    }

    public static void onLogin() {
        DataSyncManager.reset(true);
        if (AppContext.isMainProcess()) {
            Intent intent = new Intent("yd_action_login");
            AppContext.getContext().sendBroadcast(intent);
            ReportState.reset();
            EventStatistics.setUid(getUidString());
        }
    }

    private static BroadcastReceiver receiver;


    public static void onLogout() {
        AppConfig.getInstance().loggedOut = true;
        DataSyncManager.releaseAll();
        // Clearing the cached Account makes the next getAccount build and initialise a new one.
        if (uid != null) {
            uid = null;
        }
        if (AppContext.isMainProcess()) {

            Intent intent = new Intent("yd_action_logout");
            AppContext.getContext().sendBroadcast(intent);
            EventStatistics.setUid("-1");
        }
    }

    //存放启动页缓存数据
    private static String[] loadingInfos;
    public static String[] getLoadingInfos() {
        // Only a non-empty array is kept; an empty one makes each call read and parse the stored
        // JSON again.
        if(loadingInfos != null && loadingInfos.length > 0 ){
            return loadingInfos;
        }

        JSONArray jsonArray = JsonUtil.parseJsonArray(getCache().getString("loading_infos", ""));
        if( jsonArray != null ){
            loadingInfos = new String[jsonArray.length()];
            for(int i=0; i<jsonArray.length(); i++){
                try {
                    // An element that fails to read stays null in the returned array.
                    loadingInfos[i] = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return loadingInfos;
        }
        return null;
    }

    /**
     * 用户所在国家是否在指定国家列表
     *
     */
    public static boolean isCurrentCountryListed() {
        // Uses the AppConfig in the appconfig package, not the AppConfig in this package.
        return com.talsaro.sport.health.appconfig.AppConfig.getInstance().mallCyList.contains(getAccount().currentCountryCode);
    }
}
