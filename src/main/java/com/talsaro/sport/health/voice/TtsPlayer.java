/*
 * Speaks running prompts through the Android TextToSpeech engine, turning clip keys, pace figures
 * and distance totals into localized resource strings. The constructor reads the saved locale and
 * builds the engine, and onInit applies the language again once the engine reports success.
 * announceWorkout turns a raw count into a distance and, for type 0, doubles the pace before
 * handing off to speakAverageKm, which picks one of four format strings. Every utterance goes
 * through speakText with QUEUE_ADD, so prompts play in order instead of cutting each other off.
 */
package com.talsaro.sport.health.voice;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.language.LanguageManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds one engine per instance; release clears it, so every prompt has to be issued before
 * release.
 */
public class TtsPlayer extends VoiceManager implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private Context context;
    private Locale locale;
    private ArrayList<String> pendingKeys = new ArrayList<String>();

    public TtsPlayer(Context context) {
        this.context = context;
        // The locale has to be read before initTts, which passes it to setLanguage.
        locale = LanguageManager.getInstance().getSavedLocale();
        initTts();
    }

    /**
     * Only five keys produce speech, and "kaishipaobu" and "chufa" both speak string_710; any
     * other key is ignored. The enabled flag is inherited from VoiceManager.
     */
    @Override
    public void playClip(String key) {
        if (!enabled) return;
        LogHelper.debug("TextSpeechPlayer", "speak, key" + key);
        switch (key) {
            case "zantingpaobu":
                speakText(context.getString(R.string.string_712));
                break;
            case "jixupaobu":
                speakText(context.getString(R.string.string_711));
                break;
            case "kaishipaobu":
                speakText(context.getString(R.string.string_710));
                break;
            case "jieshupaobu":
                speakText(context.getString(R.string.string_722));
                break;
            case "chufa":
                speakText(context.getString(R.string.string_710));
                break;
        }
    }

    /**
     * setLanguage runs right after construction, possibly before the engine is ready, which is why
     * onInit sets the same locale again. A pitch of 1 is the normal pitch and a rate of 2 doubles
     * normal speed.
     */
    private void initTts() {
        tts = new TextToSpeech(context, this);
        tts.setLanguage(locale);
        tts.setPitch(1);
        tts.setSpeechRate(2);
        tts.setOnUtteranceProgressListener(new TtsProgressListener());
    }

    /**
     * Picks a template by two tests: whether the total time reaches an hour and whether the pace
     * minutes reach 60. For example, totalSecond 1530, minutes 5 and second 30 give hour 0 and
     * 5/60 = 0, so string_716 gets the count, 25, 5 and 30. Leftover seconds of the total are
     * never passed.
     */
    public void speakAverageKm(int miliCount, int minutes, int second, int totalSecond) {
        LogHelper.debug("TextSpeechPlayer", "speakAvgKm,d:"+miliCount+" m:"+minutes+" s:"+second+" su:"+totalSecond+" enable:"+enabled+" language:"+locale);
        if (!enabled) return;
        String script;
        int hour;
        if ((hour = totalSecond / 3600) > 0) {
            // A pace of 60 or more minutes is split into hours and minutes, e.g. 75 gives 1 and 15
            // for string_719; with totalSecond 4000 the total is passed as 1 hour and 4000%3600/60
            // = 6 minutes.
            int intminute = minutes / 60;
            if (intminute > 0)
                script = String.format(context.getString(R.string.string_719), Integer.toString(miliCount), Integer.toString(hour),
                        Integer.toString(totalSecond % 3600 / 60), Integer.toString(intminute), Integer.toString(minutes % 60));
            else
                script = String.format(context.getString(R.string.string_718), Integer.toString(miliCount), Integer.toString(hour),
                        Integer.toString(totalSecond % 3600 / 60), Integer.toString(minutes), Integer.toString(second));
        } else {
            int intminute = minutes / 60;
            if (intminute > 0)
                script = String.format(context.getString(R.string.string_717), Integer.toString(miliCount), Integer.toString(totalSecond / 60), Integer.toString(intminute), Integer.toString(minutes % 60));
            else
                script = String.format(context.getString(R.string.string_716), Integer.toString(miliCount), Integer.toString(totalSecond / 60), Integer.toString(minutes), Integer.toString(second));
        }
        speakText(script);
    }

    @Override
    public void announceWorkout(int t, int type, int miliCount, int minutes, int second, int totalSecond) {
        LogHelper.debug("VoicePlayer", "enable:" + enabled + " ," + miliCount + minutes + second + totalSecond+" language:"+locale);
        if (enabled == false) return;
        float distance;
        // With type 1 each count is half a kilometre. A legacy rate value has its last two
        // characters dropped before parsing and multiplies the count, e.g. 2.5 with miliCount 3
        // gives 7.5. A value shorter than two characters, or one that is not numeric, throws.
        if (type == 1) {
            distance = miliCount * 0.5f;
        } else if (!TextUtils.isEmpty(AppConfig.getInstance().getVoiceBroRateTypeLegacy())) {
            String rate = AppConfig.getInstance().getVoiceBroRateTypeLegacy();
            distance = Float.parseFloat(rate.substring(0, rate.length() - 2)) * miliCount;
        } else {
            distance = miliCount;
        }
        // For type 0 the pace is doubled with a single carry, e.g. 4:40 becomes 9:20 because 80
        // seconds drops to 20 and adds a minute.
        if (type == 0) {
            minutes = minutes * 2;
            second = second * 2;
            if (second >= 60) {
                second = second -60;
                minutes = minutes + 1;
            }
        }
        // The cast truncates, e.g. 7.5 is spoken as 7, and type 1 with a count of 3 gives 1.
        speakAverageKm((int) distance, minutes, second, totalSecond);
        LogHelper.debug("RejoiceLocation", "speakAvgKmByDistance,enable:" + enabled + " ," + miliCount + minutes + second + totalSecond+" language:"+locale);
    }

    @Override
    public void announceLap(int count, int time) {
        int m = time / 60;
        if (enabled == false) return;
    }

    @Override
    public void announceDistance(int type, float dis, long su) {
        if (!enabled) return;
        // dis is in metres and su in seconds, e.g. 5200 and 1900 give d 5.2, h 0, m 31, s 40. With
        // dis 0 and su above zero the float division gives infinity, whose cast is the largest
        // long, so the 3600 cap applies.
        float d = dis / 1000;
        int h = (int) (su / 3600);
        int m = (int) ((su % 3600) / 60);
        int s = (int) (su % 60);
        long totselSec = (long) (su / d);
        if (totselSec > 3600)
            totselSec = 3600;
        int min = (int) (totselSec / 60);
        int sec = (int) (totselSec % 60);
        String script;
        // Over an hour string_715 gets hours and minutes; otherwise string_714 gets the minutes,
        // or the seconds when under a minute, e.g. su 45 passes 45 to the same template.
        if (h > 0) {
            script = String.format(context.getString(R.string.string_715), d, Integer.toString(h), Integer.toString(m));
        } else {
            if (m > 0)
                script = String.format(context.getString(R.string.string_714), d, Integer.toString(m));
            else
                script = String.format(context.getString(R.string.string_714), d, Integer.toString(s));
        }
        speakText(script);
    }

    @Override
    public void announceSpeed(int type, float dis, long su) {
        int h = (int) (su / 3600);
        int m = (int) ((su % 3600) / 60);
        int s = (int) (su % 60);
    }

    @Override
    public void speakNumber(float number) {
        if (!enabled) return;
        String str;
        // The number is cut to an int, e.g. 2.9 becomes 2. Values other than 1 to 3 queue an empty
        // string.
        switch ((int) number) {
            case 1:
                str = context.getString(R.string.string_723);
                break;
            case 2:
                str = context.getString(R.string.string_724);
                break;
            case 3:
                str = context.getString(R.string.string_725);
                break;
            default:
                str = "";
                break;
        }
        speakText(str);
    }

    @Override
    public void setVolume(float volume) {
        if (!enabled) return;
        // String.format without a locale uses the default one, so 0.5 becomes "0.50", or uses a
        // comma where that locale does.
        speakText(String.format("%.2f", volume));
    }

    /**
     * QUEUE_ADD appends to the engine's queue instead of flushing it. From API 21 the
     * four-argument overload is used with no params and a null utterance id; older devices use the
     * three-argument form.
     */
    private void speakText(String text) {
        LogHelper.debug("TextSpeechPlayer","text:"+text);
        LogHelper.debug("RejoiceLocation", "play is called");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    @Override
    public void onInit(int status) {
        // tts is checked because release may have cleared it before the engine finished starting;
        // a failed init leaves the language as initTts set it.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            tts.setLanguage(locale);
        }
    }

    @Override
    public void release() {
        if (tts != null) {
            tts.setOnUtteranceProgressListener(null);
        }
        tts = null;
    }


    /**
     * Progress callbacks only print to standard output.
     */
    class TtsProgressListener extends UtteranceProgressListener{
        @Override
        public void onStart(String s) {
            System.out.println("onStart");
            int id = Integer.parseInt(s);
        }

        @Override
        public void onDone(String s) {
            System.out.println("onDone:"+s);
        }

        @Override
        public void onError(String s) {
            System.out.println("onError");
        }
    }
}
