/*
 * A WorkManager worker that, each time it runs, logs and asks ServiceLauncher to start
 * RejoiceService.
 */
package com.talsaro.sport.alive;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class RepeatWorker extends Worker {
    public RepeatWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        DebugLog.error("RepeatWorker","doWork");
        ServiceLauncher.startRejoiceService(AppContext.getContext());
        // Returned once the launch call returns, so WorkManager doesn't retry this run.
        return Result.success();
    }
}
