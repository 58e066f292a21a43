/*
 * Holds the application context and facts about the current process in one process-wide object,
 * created once by init or setApplication. The constructor records the main thread id, debug mode
 * (which also switches LogUtil on or off), the pid, whether this is the main process and the
 * process-name suffix after ':'. Getters that go through instance fail before it exists, while
 * getContext just returns null. Preference helpers open private SharedPreferences files by name,
 * caching only the one named "app".
 */
package com.talsaro.sport.common.uibase;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.LogUtil;

public class AppContext {
    private static AppContext instance = null;
    /**
     * Static so getContext works without touching instance; setApplication can replace it with the
     * application context.
     */
    private static Context appContext = null;
    private Application application;
    private static long mainThreadId;
    private SharedPreferences appPreferences;

    public static AppContext getInstance() {
        return instance;
    }

    private boolean debugMode;
    private boolean mainProcess = false;
    private String processSuffix = null;
    /**
     * Stays -1 when the current process info cannot be found.
     */
    private int processId = -1;

    public static Application getApplication() {
        return instance.application;
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isDebugMode() {
        return getInstance().debugMode;
    }

    public static boolean isMainProcess() {
        return getInstance().mainProcess;
    }

    public String defaultCountry;
    public String defaultLanguage;

    /**
     * Example: with package "pkg", process "pkg" gives mainProcess true and suffix null;
     * "pkg:remote" gives false and "remote"; an unrelated name "other" gives false and "other"; no
     * process info gives false and "".
     */
    private AppContext(Context ctx) {
        appContext = ctx;
        mainThreadId = Thread.currentThread().getId();

        debugMode = AndroidUtil.isDebuggable(ctx);
        LogUtil.setEnabled(debugMode);
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = AndroidUtil.getCurrentProcessInfo(ctx);
        if (runningAppProcessInfo == null) {
            mainProcess = false;
            processSuffix = "";
            return;
        }
        processId = runningAppProcessInfo.pid;
        String packageName = ctx.getPackageName();
        String processName = runningAppProcessInfo.processName;
        // Uses contains, not a prefix test, so any process name holding the package name takes the
        // ':' branch below.
        if (!processName.contains(packageName)) {
            mainProcess = false;
            processSuffix = processName;
            return;
        }

        int i = processName.indexOf(':');
        if (i == -1) {
            // In the main process processSuffix is left null.
            mainProcess = true;
        } else {
            processSuffix = processName.substring(i + 1);
        }
    }

    /**
     * initialize the AppContext.
     */
    public static void init(Context ctx) {
        // Later calls do nothing, even with a different context.
        if (instance == null) {
            instance = new AppContext(ctx);
        }
    }

    /**
     * When an instance exists, only the application and context are swapped; the process facts
     * from the first construction are kept.
     */
    public static void setApplication(Application application) {
        if (instance != null) {
            instance.application = application;
            appContext = application.getApplicationContext();
        } else {
            instance = new AppContext(application);
            instance.application = application;
        }
    }

    public static int getProcessId() {
        return instance.processId;
    }

    @Deprecated
    public static SharedPreferences getDefaultPreferences() {
        return getInstance().getAppPreferences();
    }

    @Deprecated
    public static SharedPreferences getSimpleKvPreferences() {
        return getInstance().openPreferences("simple_kv");
    }

    public static SharedPreferences getPreferences(String moduleName) {
        return getInstance().openPreferences(moduleName);
    }

    public SharedPreferences openPreferences(String moduleName) {
        return appContext.getSharedPreferences(moduleName, Context.MODE_PRIVATE);
    }

    /**
     * Created on first call and reused afterwards; openPreferences, by contrast, asks the context
     * each time.
     */
    public SharedPreferences getAppPreferences() {
        if (appPreferences == null) {
            appPreferences = appContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        }
        return appPreferences;
    }
}
