/*
 * Only forwards the context and theme to Dialog and adds no behaviour of its own.
 */
package com.talsaro.sporti.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's own dialogs. Each subclass sets its layout and window itself; a theme
 * of 0 takes the context's default dialog theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
