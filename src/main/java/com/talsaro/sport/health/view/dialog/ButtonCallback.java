/*
 * Callback for a dialog button, given the dialog and the clicked view.
 */
package com.talsaro.sport.health.view.dialog;

import android.app.Dialog;
import android.view.View;

public interface ButtonCallback {
    public abstract void onCallBack(Dialog dialog, View view);
}
