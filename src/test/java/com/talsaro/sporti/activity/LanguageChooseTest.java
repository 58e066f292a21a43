/*
 * Checks the language picker end to end. The test reads the "vi" entry from the backend settings
 * and waits for the app's language list. It confirms the picker once with nothing picked, then
 * twice with a choice. Each choice should switch the application's locale and restart at
 * LoginSelectActivity. After that, a fresh task centre's title shows the pack text or the English
 * resource. confirm and started take launched intents off the application's shadow queue, so the
 * order of opens matters.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sporti.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.routes.ConfigRoutes;

/**
 * J11: a language picked changes the app's texts after the app reopens, back to English too;
 * confirming with nothing picked changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChooseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void pickedLanguageChangesTheTexts() {
        Map<String, Object> vi = null;
        // The loop keeps the last entry whose language_id is vi. If there is none, vi stays null
        // and the later get on it throws.
        for (Map<String, Object> language : (List<Map<String, Object>>) ConfigRoutes.settings().get("languages")) {
            if ("vi".equals(language.get("language_id"))) vi = language;
        }
        // Waits for the app's languageMap to fill from the server before any picker is opened.
        idleUntil("the server's languages", () -> !AppConfig.getInstance().languageMap.isEmpty());

        // a new user on the login screen confirms with nothing picked
        LoginSelectActivity login = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // The saved id is read before the click, so the confirm with no choice can be checked to
        // leave it untouched.
        String saved = LanguageManager.getInstance().getSavedLanguageId();
        login.findViewById(R.id.language_choose).performClick();
        LanguageChooseActivity chooser = confirm(null);
        assertTrue(chooser.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals(saved, LanguageManager.getInstance().getSavedLanguageId());

        // packs are downloaded for a logged-in user, who picks from the settings' language row
        DeviceUser.logInByPhone("5550181");
        RecyclerView settings = Robolectric.buildActivity(ActivitySetting.class).setup().get().findViewById(R.id.setting_list);
        // Row 0 of the settings list opens the picker.
        row(settings, 0).performClick();
        confirm((String) vi.get("language_name"));
        idleUntil("the pack", () -> "vi".equals(app.getResources().getConfiguration().getLocales().get(0).getLanguage()));
        // Drains the queue up to the login screen's intent; if no restart happened, the assertion
        // in started fails here.
        started(LoginSelectActivity.class);
        assertEquals(((Map<String, Object>) vi.get("texts")).get("home_task_title"), taskCentreTitle());

        row(settings, 0).performClick();
        confirm(app.getString(R.string.language_english));
        idleUntil("English", () -> "en".equals(app.getResources().getConfiguration().getLocales().get(0).getLanguage()));
        started(LoginSelectActivity.class);
        assertEquals(app.getString(R.string.home_task_title), taskCentreTitle());
    }

    /** In the opened picker, taps the named language (if any) and confirms. */
    private LanguageChooseActivity confirm(String name) {
        LanguageChooseActivity chooser = started(LanguageChooseActivity.class);
        RecyclerView list = chooser.findViewById(R.id.rv_language_choose);
        // The null check sits in the loop condition, so a null name clicks nothing and goes
        // straight to confirm. Every row whose text matches is clicked.
        for (int i = 0; name != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_language)).getText())) row.performClick();
        }
        chooser.findViewById(R.id.navi_action_complete).performClick();
        return chooser;
    }

    /** The next screen of that type the app opened, past the others it opened (permission requests...). */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent;
        do {
            // Pops intents off the application's queue until one names the wanted class or the
            // queue runs out. Intents with no component or another class are discarded and are
            // gone for later calls.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(type.getSimpleName(), intent);
        // The screen is built from the matched intent so that it receives that intent's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String taskCentreTitle() {
        ActivityHomeTask centre = Robolectric.buildActivity(ActivityHomeTask.class,
                new Intent(app, ActivityHomeTask.class)).setup().get();
        return ((TextView) centre.findViewById(R.id.navi_action_title)).getText().toString();
    }
}
