/*
 * Sets the app up once per process in a fixed order: the Talsaro SDK first, then Philology's
 * string source and the ViewPump interceptor that hands inflated views those strings, then the
 * server config sync, and last the launch timestamp.
 */
package com.talsaro.sporti;

import android.app.Application;

import com.jcminarro.philology.Philology;
import com.jcminarro.philology.PhilologyInterceptor;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.language.LocalLanguageRepository;

import io.github.inflationx.viewpump.ViewPump;

/**
 * The app's start: the health/sport module (language, network, account, services), the localised
 * strings the screens wrap their context with and the server config.
 */
public class SportiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TalsaroSdk.get().initApplication(this);
        Philology.INSTANCE.init(new LocalLanguageRepository(this));
        // Philology reaches views only through ViewPump, so the interceptor is registered here
        // before any screen inflates its layout.
        ViewPump.init(ViewPump.builder().addInterceptor(PhilologyInterceptor.INSTANCE).build());
        com.talsaro.sport.health.appconfig.AppConfig.getInstance().syncServiceConfig();
        // Read by WelcomeActivity: the time from the app's start to the splash.
        AppContext.getDefaultPreferences().edit().putLong("app_launch", System.currentTimeMillis()).apply();
    }
}
