/*
 * Shows toasts through one shared Toast, so a new message replaces the current text instead of
 * queueing another toast.
 */
package com.talsaro.sport.health.util;

import android.content.Context;
import android.widget.Toast;

import com.talsaro.sport.common.uibase.AppContext;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, String text, int duration) {
        if (context == null) return;

        if (toast == null) {

            synchronized (Toast.class) {
                if (toast == null) {
                    // The toast keeps the first call's context and duration; later calls change
                    // only its text.
                    toast = Toast.makeText(context, text, duration);
                }
            }
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithAppContext(String text) {
        showToast(AppContext.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void cancelToast() {
        // Drops the shared toast, so the next showToast builds a new one with that call's context
        // and duration.
        if (toast != null) {
            toast = null;
        }
    }
}
