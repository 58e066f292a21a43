/*
 * The factory methods return whatever Dialog showCommonDialog gives back. They resolve button
 * labels from string resources at call time, so the context must be able to load resources.
 */
package com.talsaro.sport.health.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.talsaro.sport.R;

/**
 * Presets over CommonDialogs.showCommonDialog. Each one fixes the flag arguments and button
 * strings, and forwards only the caller's message or layout, callbacks and custom view.
 */
public class CommonDialog {
    /**
     * Uses string_1411 and string_1410 as the two labels, ignores any layout resource, and
     * forwards both callbacks.
     */
    public static Dialog showTitleDialog(final Context context, final String message,
                                         final ButtonCallback callback1,
                                         final ButtonCallback callback2,
                                         CommonDialogs.CustomViewProvider customViewProvider) {

        // Passes -1 as the layout resource and null for the string the other presets fill with
        // string_251. The caller's message goes where the other presets pass "".
        return CommonDialogs.showCommonDialog(
                context,
                -1,
                true,
                true,
                true,
                true,
                false,
                -1,
                null,
                message,
                context.getString(R.string.string_1411),
                context.getString(R.string.string_1410),
                -1,
                -1,
                callback1,
                callback2,
                customViewProvider
        );
    }

    /**
     * Forwards the single callback first and null as the second, with the third flag false where
     * the two-button preset passes true.
     */
    public static Dialog showOneButtonDialog(Context context,
                                             int layoutResId,
                                             final ButtonCallback callback,
                                             CommonDialogs.CustomViewProvider customViewProvider) {
        return CommonDialogs.showCommonDialog(
                context,
                -1,
                true,
                true,
                false,
                true,
                false,
                layoutResId,
                context.getString(R.string.string_251),
                "",
                context.getResources().getString(R.string.string_20000031),
                context.getResources().getString(R.string.string_647),
                -1,
                -1,
                callback,
                null,
                customViewProvider
        );
    }

    /**
     * Matches showOneButtonDialog except that the first flag is false, the third is true, and
     * callback2 is forwarded.
     */
    public static Dialog showTwoButtonDialog(Context context,
                                             int layoutResId,
                                             final ButtonCallback callback1,
                                             final ButtonCallback callback2,
                                             CommonDialogs.CustomViewProvider customViewProvider) {
        return CommonDialogs.showCommonDialog(
                context,
                -1,
                false,
                true,
                true,
                true,
                false,
                layoutResId,
                context.getString(R.string.string_251),
                "",
                context.getResources().getString(R.string.string_20000031),
                context.getResources().getString(R.string.string_647),
                -1,
                -1,
                callback1,
                callback2,
                customViewProvider
        );
    }
}
