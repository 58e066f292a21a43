/*
 * startService returns without doing anything, whatever arguments it gets.
 */
package com.talsaro.sport.sport.service;

import android.content.Context;

public class ServiceLauncher {
    static boolean started;

    public static void startService(Context context, Class<?> serviceClass, int flags) {
    }
}
