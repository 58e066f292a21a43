/*
 * Checks which announcer VoiceManager.getInstance builds and what it speaks. A cached
 * language_list entry for the saved language with voice_type 1 gives a TtsPlayer; without one,
 * another player is built. Spoken text is read back from the Robolectric TextToSpeech shadow.
 * VoiceManager holds a single instance, so each test calls releaseInstance after setting the
 * language and preferences and before getInstance. tearDown releases the instance again and
 * removes the cache and preference keys the tests set.
 */
package com.talsaro.sport.health.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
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
        VoiceManager.releaseInstance();
        AccountHelper.getCache().remove("language_list");
        // Removes the key the legacy-rate test sets, so its 1.5km rate does not reach later tests.
        AppConfig.getInstance().removeKey("oice_bro_rate_type");
    }

    @Test
    public void speechLanguageGetsTheTextToSpeechPlayerWhichAnnouncesTheKilometre() {
        LanguageManager.getInstance().saveLanguage("en", "en");
        AccountHelper.getCache().putString("language_list",
                "[{\"language_os_name\":\"en\",\"voice_type\":1}]");
        VoiceManager.releaseInstance();
        VoiceManager voice = VoiceManager.getInstance();
        // The cached entry pairs the saved language en with voice_type 1, which is what makes the
        // instance a TtsPlayer.
        assertTrue(voice instanceof TtsPlayer);

        // Half-kilometre laps (type 1): the 4th lap is 2 km, 25 min in, at 5'30".
        voice.announceWorkout(0, 1, 4, 5, 30, 1500);
        // The text is the announcement string followed by the numbers: 4 half-kilometre laps give
        // 2 km, 1500 seconds give 25 minutes, then pace 5 and 30.
        assertEquals("string_716 2 25 5 30",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Once disabled, announceWorkout speaks nothing, so the last spoken text stays that of the
        // previous call.
        voice.setEnabled(false);
        voice.announceWorkout(0, 1, 6, 5, 10, 2000);
        assertEquals("string_716 2 25 5 30",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void aLegacyRateOfOneAndAHalfKilometresAnnouncesThreeKilometresAtTheSecondLap() {
        LanguageManager.getInstance().saveLanguage("en", "en");
        AccountHelper.getCache().putString("language_list",
                "[{\"language_os_name\":\"en\",\"voice_type\":1}]");
        // Stored before releaseInstance, so the instance built next reads the 1.5km rate.
        AppConfig.getInstance().setPref("oice_bro_rate_type", "1.5km");
        VoiceManager.releaseInstance();

        // Two 1.5 km laps are 3 km; the pace 5'30" is doubled to 11'00".
        VoiceManager.getInstance().announceWorkout(0, 0, 2, 5, 30, 1500);
        assertEquals("string_716 3 25 11 0",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void withoutASpeechLanguageTheRecordedVoiceIsUsed() {
        VoiceManager.releaseInstance();
        // With no language_list cached, getInstance builds a player other than TtsPlayer.
        assertFalse(VoiceManager.getInstance() instanceof TtsPlayer);
    }
}
