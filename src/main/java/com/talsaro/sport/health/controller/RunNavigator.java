/*
 * A single shared entry point for starting run screens and reaching the step and Rejoice helpers.
 * It lazily creates one AutoStepStarterImpl and one RejoiceLauncher. Otherwise it builds Intents
 * for RunningSetting, RunningActivity and InnerRunActivity, stores the run type as a long extra
 * and turns an empty source into normal.
 */
package com.talsaro.sport.health.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talsaro.sport.sport.run.inner.InnerRunActivity;
import com.talsaro.sport.sport.run.outer.RunningActivity;
import com.talsaro.sport.sport.run.outer.RunningSetting;

import java.util.ArrayList;

public class RunNavigator {

    private volatile static RunNavigator instance;

    private AutoStepStarterImpl autoStepStarter;
    private RejoiceLauncher rejoiceLauncher;

    private RunNavigator() {

    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when threads
     * race.
     */
    public static RunNavigator getInstance() {
        if (instance == null) {
            synchronized (RunNavigator.class) {
                if (instance == null) {
                    instance = new RunNavigator();
                }
            }
        }
        return instance;
    }

    public AutoStepStarter getAutoStepStarter() {
        if (autoStepStarter == null) {
            autoStepStarter = new AutoStepStarterImpl();
        }
        return autoStepStarter;
    }

    public ServiceLauncher getRejoiceLauncher() {
        if (rejoiceLauncher == null) {
            rejoiceLauncher = new RejoiceLauncher();
        }
        return rejoiceLauncher;
    }

    public Intent createSettingIntent(Context context, long runType, ArrayList<Integer> ids) {
        Intent intent = new Intent(context, RunningSetting.class);
        // runType is stored as a long, so the reader must use getLongExtra. idlist is left out
        // when ids is null.
        intent.putExtra("mode", runType);
        if (ids != null) {
            intent.putIntegerArrayListExtra("idlist", ids);
        }
        return intent;
    }

    public void startRunning(Context context, long runType) {
        Intent intent = new Intent(context, RunningActivity.class);
        intent.putExtra(RunningActivity.runTypeExtra, runType);
        intent.putExtra(RunningActivity.initStartExtra, true);
        // Starts the screen directly with initStart set. The create methods instead return an
        // Intent for the caller to launch.
        context.startActivity(intent);
    }

    public Intent createRunningIntent(Context context, String source) {
        Intent intent = new Intent(context, RunningActivity.class);
        if (TextUtils.isEmpty(source))
            source = "normal";
        // The outdoor screen always gets run type 0 and the indoor screens get 1, both as longs.
        intent.putExtra(RunningActivity.runTypeExtra, 0L);
        intent.putExtra("runSource", source);
        return intent;
    }

    public Intent createInnerRunIntent(Context context, String from, String who) {
        Intent intent = new Intent(context, InnerRunActivity.class);
        if (TextUtils.isEmpty(from)) {
            from = "normal";
        }
        intent.putExtra(RunningActivity.runTypeExtra, 1L);
        intent.putExtra("runSource", from);
        intent.putExtra("run_from", who);
        return intent;
    }

    public Intent createCreshRunIntent(Context context, String from, String who) {
        Intent intent = new Intent(context, InnerRunActivity.class);
        if (TextUtils.isEmpty(from)) {
            from = "normal";
        }
        intent.putExtra(RunningActivity.runTypeExtra, 1L);
        // Same Intent as createInnerRunIntent, plus the run_cresh flag. who is stored even when it
        // is null.
        intent.putExtra("run_cresh", true);
        intent.putExtra("runSource", from);
        intent.putExtra("run_from", who);
        return intent;
    }

}
