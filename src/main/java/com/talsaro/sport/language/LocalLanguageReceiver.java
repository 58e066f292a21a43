/*
 * A receiver that acts the same on any intent it receives and does not read the action or extras.
 * It installs a fresh repository built on the application context into Philology, then has the
 * LanguageManager singleton apply its locale, in that order.
 */
package com.talsaro.sport.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jcminarro.philology.Philology;

/**
 * Receives "com.talsaro.sport.language.action.CHANGE_LOCAL" (LanguageChooseActivity) and reloads
 * the saved language in its process: the texts of a new LocalLanguageRepository for the app's text
 * lookup, and the resources' locale.
 */
public class LocalLanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Philology.INSTANCE.init(new LocalLanguageRepository(context.getApplicationContext()));
        LanguageManager.getInstance().applyLocale();
    }
}
