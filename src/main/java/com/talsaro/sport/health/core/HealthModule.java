/*
 * A single static init that hands the Application to LanguageManager.initialize; nothing else is
 * set up here.
 */
package com.talsaro.sport.health.core;

import android.app.Application;

import com.talsaro.sport.language.LanguageManager;

/**
 * Sets up what the health module reads before anything else runs: the language layer, which
 * every request's common parameters ask for the saved language.
 */
public class HealthModule {

    public static void init(Application application) {
        LanguageManager.initialize(application);
    }
}
