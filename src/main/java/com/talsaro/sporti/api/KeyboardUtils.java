/*
 * Shows or hides the soft keyboard for a given view through the system input method service. Both
 * methods do nothing for a null view or when the service is unavailable.
 */
package com.talsaro.sporti.api;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
           // Focus is requested first because showSoftInput acts on the view that currently has
           // focus.
           view.requestFocus();
            inputManager.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Hiding uses the view's window token, so any view in the same window can be passed.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
