/*
 * Base for launchers that report whether they are enabled and start work from a Context. It also
 * has a static helper that starts RejoiceService by its class name in the app's own package.
 */
package com.talsaro.sport.health.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class ServiceLauncher {
    public abstract boolean isEnabled();

    public abstract void launch(Context context);

    public static void startRejoiceService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.talsaro.sport.sport.service.RejoiceService");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.talsaro.sport.sport.service.RejoiceService"));
            // From API 26 a start must go through startForegroundService. Any failure is
            // swallowed.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
        }
    }
}
