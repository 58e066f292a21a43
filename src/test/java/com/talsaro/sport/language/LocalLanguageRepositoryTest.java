/*
 * Writes a downloaded language pack into the local storage dir and checks that the repository
 * reads its strings for the saved language. A string the pack lacks gives null. A language with no
 * pack at all gives no texts.
 */
package com.talsaro.sport.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talsaro.sport.health.appconfig.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LocalLanguageRepositoryTest {

    @Test
    public void downloadedLanguagePackGivesTheTexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pack lives under the app's own .yodo folder, where AppConfig downloads it.
        assertTrue(StoragePaths.getLocalDir().contains("/.yodo/"));
        // The pack's file name is the language code with .xml.
        try (FileOutputStream out = new FileOutputStream(new File(StoragePaths.getLocalDir(), "vi.xml"))) {
            out.write("<resources><string name=\"home_task_title\">Nhiệm vụ</string></resources>"
                    .getBytes(StandardCharsets.UTF_8));
        }

        // The repository is built after the language is saved, so it reads the pack of the saved
        // language.
        LanguageManager.getInstance().saveLanguage("vi", "vi");
        LocalLanguageRepository repository = new LocalLanguageRepository(app);
        assertEquals("Nhiệm vụ", repository.a("home_task_title").toString());
        // The pack has no home_task_sign, so the lookup gives null.
        assertNull(repository.a("home_task_sign"));

        // No pack downloaded and none in the assets: no texts.
        LanguageManager.getInstance().saveLanguage("hi", "hi");
        // A new repository is needed after the language changes.
        assertNull(new LocalLanguageRepository(app).a("home_task_title"));
    }
}
