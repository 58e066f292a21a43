/*
 * Keeps one flag in private shared preferences; init must run first, or the other methods throw
 * NullPointerException on prefs.
 */
package com.talsaro.sport.health.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LanguagePrefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("sdk_app_data", Context.MODE_PRIVATE);
    }

    public static boolean isFirstLanguageSet() {
        // Reads true until a value has been stored.
        return prefs.getBoolean("first_language_set", true);
    }

    public static void setFirstLanguageSet(boolean value) {
        prefs.edit().putBoolean("first_language_set", value).apply();
    }
}
