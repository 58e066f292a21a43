/*
 * Chooses the voice player from the saved language and the language list in the account cache. An
 * entry with voice_type 1 for the current language gives the TtsPlayer, whose spoken text is read
 * from the Robolectric text-to-speech shadow. Without a list, another player is chosen.
 */
package com.talsaro.sport.health.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.language.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {

    @After
    public void tearDown() {
        // Drops the singleton and the cached list so the next test picks its player afresh.
        VoiceManager.releaseInstance();
        AccountHelper.getCache().remove("language_list");
    }

    @Test
    public void speechLanguageGetsTheTextToSpeechPlayerWhichAnnouncesTheKilometre() {
        LanguageManager.getInstance().saveLanguage("en", "en");
        AccountHelper.getCache().putString("language_list",
                "[{\"language_os_name\":\"en\",\"voice_type\":1}]");
        // Released after the settings change, so that getInstance builds a new player.
        VoiceManager.releaseInstance();
        VoiceManager voice = VoiceManager.getInstance();
        assertTrue(voice instanceof TtsPlayer);

        // Half-kilometre laps (type 1): the 4th lap is 2 km, 25 min in, at 5'30".
        voice.announceWorkout(0, 1, 4, 5, 30, 1500);
        // The numbers spoken are the distance, 4 laps × 0.5 = 2 km, then the minutes and the
        // pace's minutes and seconds.
        assertEquals("string_716 2 25 5 30",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        voice.setEnabled(false);
        voice.announceWorkout(0, 1, 6, 5, 10, 2000);
        // While disabled the player speaks nothing, so the last text is still the first
        // announcement.
        assertEquals("string_716 2 25 5 30",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void withoutASpeechLanguageTheRecordedVoiceIsUsed() {
        VoiceManager.releaseInstance();
        assertFalse(VoiceManager.getInstance() instanceof TtsPlayer);
    }
}
