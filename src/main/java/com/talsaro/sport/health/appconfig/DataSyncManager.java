/*
 * Lazily creates and hands out per-user objects: a preference store whose keys are prefixed with
 * the current user id, and the push and pull sync managers. releaseAll, which reset also calls,
 * drops all three and releases the action database, so the next getter call builds fresh objects
 * for whichever user is logged in then. getDefaultPrefs and getPrefs open SharedPreferences files
 * whose names start with the user id string.
 */
package com.talsaro.sport.health.appconfig;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.record.sync.DataPullMgr;
import com.talsaro.sport.health.base.record.sync.DataPushMgr;
import com.talsaro.sport.health.preference.PrefixedPreferenceStore;
import com.talsaro.sport.health.preference.PreferenceStore;
import com.talsaro.sport.history.controller.ActionDbHelper;

import android.content.SharedPreferences;

/**
 * 数据同步托管类
 *
 */
public class DataSyncManager
{

    private static PreferenceStore prefStore;
    private static DataPushMgr pushMgr;
    private static DataPullMgr pullMgr;

    /**
     * 获取默认偏好设置对象
     *
     * @return
     */
    public static PreferenceStore getPrefStore()
    {
        if (prefStore == null) {
            if (prefStore == null) {
                // The prefix is the uid string plus an underscore, fixed when the store is
                // created; after a user change, releaseAll has to run before keys use the new
                // user's prefix.
                prefStore = new PrefixedPreferenceStore(AccountHelper.getCache(), AccountHelper.getUidString() + "_");
            }
        }
        return prefStore;
    }

    public static DataPushMgr getPushMgr()
    {
        if (pushMgr == null) {
            pushMgr = new DataPushMgr();
        }
        return pushMgr;
    }

    public static DataPullMgr getPullMgr()
    {
        if (pullMgr == null) {
            pullMgr = new DataPullMgr();
        }
        return pullMgr;
    }

    /**
     * 重置相关数据
     *
     * @param logout
     */
    public static void reset(boolean logout)
    {
        releaseAll();
    }

    /**
     * 对象关闭
     */
    public static void releaseAll()
    {
        // The store is dropped first and outside any try, so it resets even if a manager's release
        // or cancel throws.
        prefStore = null;
        try {
            // Each teardown has its own try, so a failure in one still lets the others and the
            // database release; a manager field is nulled only if its calls succeed.
            if (pushMgr != null) {
                pushMgr.release();
                pushMgr.cancel();
                pushMgr = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (pullMgr != null) {
                pullMgr.cancel();
                pullMgr = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ActionDbHelper.releaseDb();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static SharedPreferences getDefaultPrefs()
    {
        return AppContext.getPreferences(AccountHelper.getUidString() + "_default");
    }

    public static SharedPreferences getPrefs(String prefName)
    {
        // prefName is appended with no separator, so getPrefs("_default") opens the same file as
        // getDefaultPrefs.
        return AppContext.getPreferences(AccountHelper.getUidString() + prefName);
    }
}
