/*
 * Speaks run announcements by chaining prerecorded clips from a SoundPool, each clip named by a
 * key. Announcement methods build a key list, with numbers spelled out as digit keys by
 * appendNumber, and pass it to playKeys; keys missing from soundIds are requested from the
 * SoundPlayer loader, whose onLoadFinished callback stores the sound id and calls playNext.
 * playNext runs either a SingleKeyTask for one clip from playClip or a KeyListTask that plays the
 * list in order, spacing clips by durations the loader reports. Starting a task cancels the
 * running one and gives back its audio focus, and refreshVoiceType reloads clips whenever the
 * configured voice type changes.
 */
package com.talsaro.sport.health.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VoicePlayer extends VoiceManager implements ReleaseAble, SoundPlayer.SoundCallback {
    private SoundPool soundPool;
    /**
     * Maps each loaded clip key to its SoundPool sound id; only onLoadFinished adds entries, and a
     * voice-type change clears it so clips reload in the new voice.
     */
    private HashMap<String, Integer> soundIds;

    private HashMap<String, Integer> idCache;
    private AudioManager audioManager;
    /**
     * pendingKeys and currentKey hold the request waiting for loads; playKeys clears currentKey
     * and playSingle clears pendingKeys, so at most one is set when playNext runs.
     */
    private List<String> pendingKeys;
    private String currentKey;
    private Context context;
    private SoundPlayer loader;
    private int voiceType;
    private Timer2 playingTask;
    /**
     * setEnabled writes this flag instead of the inherited one, and each announcement method
     * returns early when it is false.
     */
    private boolean enabled2 = true;

    public VoicePlayer(Context context) {
        soundIds = new HashMap<String, Integer>();
        // The pool allows a single stream on the music channel.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        idCache = new HashMap<String, Integer>();
        voiceType = AppConfig.getInstance().getVoiceType();
        // The loader calls back into this instance through onLoadFinished.
        loader = SoundPlayer.create(context, this, soundPool, voiceType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        enabled2 = enabled;
    }

    /**
     * Re-read before each announcement; on a change the id map is cleared and a new loader built,
     * so later requests fetch clips in the new voice.
     */
    private void refreshVoiceType() {
        int vt = AppConfig.getInstance().getVoiceType();
        if (voiceType != vt) {
            voiceType = vt;
            soundIds.clear();
            if (soundPool == null) {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            loader = SoundPlayer.create(context, this, soundPool, voiceType);
        }
    }

    /**
     * When true, the end of the current task releases the pool through onTaskFinished.
     */
    private boolean autoRelease = false;

    /**
     * An already-loaded key plays at once through playNext; otherwise the loader fetches it and
     * onLoadFinished calls playNext later.
     */
    private void playSingle(String key) {
        currentKey = key;
        pendingKeys = null;
        if (!soundIds.containsKey(key)) {
            loader.play(key);
        } else {
            playNext();
        }
    }

    /**
     * For a single key, playNext waits until that exact key is loaded, so loads of other keys do
     * not start it. For a list it starts on the first call, which from playKeys means all keys
     * were loaded or any one requested clip just finished; keys still missing on their turn are
     * skipped by KeyListTask. Clearing the request afterwards stops a later load from starting it
     * twice.
     */
    private void playNext() {
        if (currentKey != null) {
            if (!soundIds.containsKey(currentKey)) return;
            stopPlayingTask();
            playingTask = new SingleKeyTask(currentKey);
            playingTask.start();
            currentKey = null;
        } else if (pendingKeys != null) {
            for (String key: pendingKeys) {
                DebugLog.error("hqs","playWait -> play key : " + key);
            }
            stopPlayingTask();
            playingTask = new KeyListTask(pendingKeys);
            playingTask.start();
            pendingKeys = null;
        }
    }

    /**
     * Both task classes implement the focus listener, so the cast holds for each task stored here;
     * abandoning focus undoes the request made in the task constructor.
     */
    private void stopPlayingTask() {
        if (playingTask != null) {
            playingTask.cancel();
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) playingTask);
        }
    }

    /**
     * Keys match ignoring case. The first group passes the canonical spelling on, while hiking
     * keys pass the caller's spelling; any other key is ignored.
     */
    @Override
    public void playClip(String key) {
        if (enabled2 == false) return;
        LogHelper.debug("VoicePlayer", "speak words:" + key);
        refreshVoiceType();
        if (key.equalsIgnoreCase("chufa"))
            playSingle("chufa");
        else if (key.equalsIgnoreCase("kaishipaobu"))
            playSingle("kaishipaobu");
        else if (key.equalsIgnoreCase("zantingpaobu"))
            playSingle("zantingpaobu");
        else if (key.equalsIgnoreCase("jixupaobu"))
            playSingle("jixupaobu");
        else if (key.equalsIgnoreCase("like"))
            playSingle("like");
        else if (key.equalsIgnoreCase("jieshupaobu"))
            playSingle("jieshupaobu");
        else if (key.equalsIgnoreCase("welcomeToTalsaro"))
            playSingle("welcomeToTalsaro");
        else if (key.equalsIgnoreCase("needMinus"))
            playSingle("needMinus");
        else if (key.equalsIgnoreCase("neddPlus"))
            playSingle("neddPlus");
        else if (key.equalsIgnoreCase("doneTarget"))
            playSingle("doneTarget");
        else if (key.equalsIgnoreCase("gpsGood"))
            playSingle("gpsGood");
        else if (key.equalsIgnoreCase("gpsLost"))
            playSingle("gpsLost");
        else if("hiking/chufa".equalsIgnoreCase(key)
                || "hiking/kaishitubu".equalsIgnoreCase(key)
                || "hiking/tubujiesu".equalsIgnoreCase(key)
                || "hiking/yundongyizanting".equalsIgnoreCase(key)
                || "hiking/yundongyihuifu".equalsIgnoreCase(key)
                || "hiking/niyijing".equalsIgnoreCase(key)
                || "hiking/tubu".equalsIgnoreCase(key)
                || "hiking/fenzhong".equalsIgnoreCase(key)
                || "hiking/fen".equalsIgnoreCase(key)
                || "hiking/miao".equalsIgnoreCase(key))
            playSingle(key);
    }

    @Override
    public void announceDistance(int type, float dis, long su) {
        if (!enabled2) return;
        refreshVoiceType();
        // Speed is metres per second times 3.6, i.e. km/h: 5000 m in 1500 s gives 12, with d 5.0,
        // h 0 and m 25, so the short summary runs. Either summary speaks "jieshupaobu" for type 0
        // or 1, then "zonglicheng", the distance and "gongli".
        float speed = dis * 1 / su * 3.6f;
        float d = dis / 1000;
        int h = (int) (su / 3600);
        int m = (int) ((su % 3600) / 60);
        long totselSec = (long) (su / d);
        if (totselSec > 3600) totselSec = 3600;
        int min = (int) (totselSec / 60);
        int sec = (int) (totselSec % 60);
        if (h > 0)
            speakLongSummary(type, d, min, sec, speed, h, m);
        else
            speakShortSummary(type, d, min, sec, speed, m);
    }

    @Override
    public void announceSpeed(int t, float dis, long su) {
        if (!enabled2) return;
        refreshVoiceType();
        // Zero parts are left out, e.g. su 3725 speaks 1 "xiaoshi", 2 "fenzhong", 5 "miao", while
        // su 3600 speaks only the hour.
        int h = (int) (su / 3600);
        int m = (int) ((su % 3600) / 60);
        int s = (int) (su % 60);
        List<String> keys = new ArrayList<String>();
        keys.add("dingdong");
        keys.add("niyijing");
        keys.add("paobu");
        // dis arrives in metres and is spoken in kilometres.
        appendNumber(dis / 1000, keys);
        keys.add("gongli");
        keys.add("yongshi");
        if (h > 0) {
            appendNumber(h, keys);
            keys.add("xiaoshi");
        }
        if (m > 0) {
            appendNumber(m, keys);
            keys.add("fenzhong");
        }
        if (s > 0) {
            appendNumber(s, keys);
            keys.add("miao");
        }
        playKeys(keys);
    }

    private void speakLongSummary(int type, float dis, int min, int s, float speed, int h, int m) {
        if (!enabled2) return;
        List<String> keys = new ArrayList<String>();
        if (type == 1 || type == 0) keys.add("jieshupaobu");
        keys.add("zonglicheng");
        appendNumber(dis, keys);
        keys.add("gongli");
        playKeys(keys);
    }

    private void speakShortSummary(int type, float dis, int min, int s, float speed, int m) {
        if (!enabled2) return;
        List<String> keys = new ArrayList<String>();
        if (type == 1 || type == 0) keys.add("jieshupaobu");
        keys.add("zonglicheng");
        appendNumber(dis, keys);
        keys.add("gongli");
        playKeys(keys);
    }

    @Override
    public void speakNumber(float number) {
        if(!enabled2) return;
        refreshVoiceType();
        ArrayList<String> keys = new ArrayList<String>();
        appendNumber(number, keys);
        playKeys(keys);
    }

    @Override
    public void setVolume(float volume) {
        if(!enabled2) return;
        refreshVoiceType();
        ArrayList<String> keys = new ArrayList<String>();
        appendNumber(volume, keys);
        playKeys(keys);
    }

    /**
     * Voice type 11 spells numbers with appendChineseNumber; every other type uses
     * appendSimpleNumber.
     */
    private void appendNumber(float number, List<String> keys) {
        if (!enabled2) return;
        if (voiceType == 11) {
            appendChineseNumber(number, keys);
        } else {
            appendSimpleNumber(number, keys);
        }
    }

    /**
     * Below 100 the whole part is one key, e.g. 42 gives "42"; 100 to 999 gives three digit keys,
     * e.g. 305 gives "3", "0", "5"; 1000 or more adds no whole-part key. A fraction adds "dian"
     * and two hundredths digits, e.g. 5.25 gives "5", "dian", "2", "5".
     */
    private void appendChineseNumber(float number, List<String> keys) {
        if (!enabled2) return;
        int s = (int) number;
        if (s < 100) {
            keys.add(Integer.toString(s));
        } else if (s >= 100 && s < 1000) {
            keys.add(Integer.toString(s / 100));
            int rest = s % 100;
            keys.add(Integer.toString(rest / 10));
            keys.add(Integer.toString(rest % 10));
        }
        if (number - s != 0) {
            keys.add("dian");
            s = (int) (number * 100 % 100);
            keys.add(Integer.toString(s / 10));
            keys.add(Integer.toString(s % 10));
        }
    }

    /**
     * Up to 10 is one key; 11 to 19 gives "10" and the units (14 gives "10", "4"); 20 to 99 gives
     * the tens digit, "10" and any non-zero units (35 gives "3", "10", "5", 40 gives "4", "10");
     * 100 to 999 gives three digit keys. The fraction works as in appendChineseNumber.
     */
    private void appendSimpleNumber(float number, List<String> keys) {
        if (!enabled2) return;
        int s = (int) number;
        if (s <= 10) {
            keys.add(Integer.toString(s));
        } else if (s > 10 && s < 20) {
            keys.add(Integer.toString(10));
            keys.add(Integer.toString(s - 10));
        } else if (s >= 20 && s < 100) {
            keys.add(Integer.toString(s / 10));
            keys.add(Integer.toString(10));
            int units = s % 10;
            if (units != 0)
                keys.add(Integer.toString(units));
        } else if (s >= 100 && s < 1000) {
            keys.add(Integer.toString(s / 100));
            int rest = s % 100;
            keys.add(Integer.toString(rest / 10));
            keys.add(Integer.toString(rest % 10));
        }
        if (number - s != 0) {
            keys.add("dian");
            s = (int) (number * 100 % 100);
            keys.add(Integer.toString(s / 10));
            keys.add(Integer.toString(s % 10));
        }
    }

    /**
     * Replaces any waiting request and asks the loader for each missing key. If every key is
     * already loaded the list starts at once; otherwise playback waits for onLoadFinished. The
     * list is copied into the task when it starts.
     */
    public void playKeys(List<String> keys) {
        LogHelper.debug("VoicePlayer", "play keys:" + keys.toString());
        boolean needWait = false;
        pendingKeys = keys;
        currentKey = null;
        for (String key : keys) {
            if (!soundIds.containsKey(key)) {
                loader.play(key);
                needWait = true;
            }
        }
        if (!needWait) {
            playNext();
        }
    }

    /**
     * Runs once per loaded clip; storing the id before playNext lets the containsKey checks there
     * see it.
     */
    @Override
    public void onLoadFinished(int id, String key) {
        soundIds.put(key, id);
        playNext();
    }

    /**
     * The identity check keeps a cancelled earlier task from triggering release after a newer one
     * has taken over.
     */
    private void onTaskFinished(Timer2 task) {
        if (autoRelease && playingTask == task) {
            release();
        }
    }

    @Override
    public void announceLap(int count, int time) {
        // time is in seconds. From 60 minutes up the record is spoken as hours, minutes and
        // seconds, e.g. 3725 gives 1 "xiaoshi", 2 "fen", 5 "miao"; below that 125 gives 2 "fen", 5
        // "miao". Zero parts are still spoken.
        int m = time / 60;
        if (!enabled2) return;
        refreshVoiceType();
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("niyijing");
        keys.add("dapoleziji");
        keys.add("paobu");
        keys.add("shijian");
        keys.add("dejilu");
        keys.add("yuanjiluwei");
        if (m >= 60) {
            appendNumber(time / 3600, keys);
            keys.add("xiaoshi");
            int rest = time % 3600;
            appendNumber(rest / 60, keys);
            keys.add("fen");
            appendNumber(rest % 60, keys);
            keys.add("miao");
        } else {
            appendNumber(m, keys);
            keys.add("fen");
            appendNumber(time % 60, keys);
            keys.add("miao");
        }
        playKeys(keys);
    }

    @Override
    public void announceWorkout(int t, int type, int miliCount, int minutes, int second, int totalSecond) {
        LogHelper.debug("VoicePlayer", "enable:" + enabled2 + " ," + miliCount + minutes + second + totalSecond + " voiceType:" + voiceType);
        DebugLog.error("hqs", "enable:" + enabled2 + " ," + miliCount + minutes + second + totalSecond + " voiceType:" + voiceType);
        if (!enabled2) return;
        refreshVoiceType();
        // Speaks the distance, the total time and the recent split pace. The distance keeps its
        // fraction, e.g. type 1 with a count of 3 gives 1.5, spelled "1", "dian", "5", "0".
        List<String> keys = new ArrayList<String>();
        keys.add("dingdong");
        keys.add("niyijing");
        keys.add("paobu");
        if (type == 1) {
            appendNumber(miliCount * 0.5f, keys);
        } else if (!TextUtils.isEmpty(AppConfig.getInstance().getVoiceBroRateTypeLegacy())) {
            String rate = AppConfig.getInstance().getVoiceBroRateTypeLegacy();
            // The parsed rate multiplies the count, with the same throwing cases as an
            // empty-safe parse does not cover.
            appendNumber(Float.parseFloat(rate.substring(0, rate.length() - 2)) * miliCount, keys);
        } else {
            appendNumber(miliCount, keys);
        }
        keys.add("gongli");
        keys.add("yongshi");
        // 3725 seconds gives 62 total minutes, so the long form speaks 1, 2 and 5; 125 seconds
        // speaks 2 "fen" and 5 "miao".
        int totalMinutes = totalSecond / 60;
        if (totalMinutes >= 60) {
            appendNumber(totalSecond / 3600, keys);
            keys.add("xiaoshi");
            int rest = totalSecond % 3600;
            appendNumber(rest / 60, keys);
            keys.add("fen");
            appendNumber(rest % 60, keys);
            keys.add("miao");
        } else {
            appendNumber(totalMinutes, keys);
            Log.i("VoicePlayerApi", "" + totalSecond);
            keys.add("fen");
            int seconds = totalSecond % 60;
            appendNumber(seconds, keys);
            Log.i("VoicePlayerApi", "" + seconds);
            keys.add("miao");
        }
        // Type 0 names the last kilometre and any other type the last 500 metres; minutes and
        // second are spoken as given, without doubling.
        if (type == 0) {
            keys.add("zuijinyigongli");
        } else {
            keys.add("zuijin500mi");
        }
        keys.add("yongshi");
        appendNumber(minutes, keys);
        keys.add("fen");
        appendNumber(second, keys);
        keys.add("miao");
        for (int i = 0; i < keys.size(); i++) {
            DebugLog.error("hqs", "speakAvgKmByDistance,enable:" + keys.get(i));
        }
        playKeys(keys);
        LogHelper.debug("RejoiceLocation", "speakAvgKmByDistance,enable:" + enabled2 + " ," + miliCount + minutes + second + totalSecond + " voiceType:" + voiceType);
    }

    // Plays the queued keys one by one; each tick waits for the previous clip's duration.
    private class KeyListTask extends Timer2 implements AudioManager.OnAudioFocusChangeListener {
        /**
         * A copy of the request, so clearing or reusing the caller's list does not change what
         * plays.
         */
        LinkedList<String> keyQueue;
        int streamId = 0;
        /**
         * Shadows the outer currentKey; it keeps the last played key, whose duration sets the wait
         * before the next tick.
         */
        String currentKey = null;
        /**
         * Stream volume as a fraction of its maximum, e.g. 6 of 15 gives 0.4, used for both
         * channels.
         */
        float volume;

        KeyListTask(List<String> pendings) {
            super(0, true);
            this.keyQueue = new LinkedList<String>(pendings);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Transient focus that lets other audio duck instead of pausing while the list plays.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {

        }

        @Override
        protected void onFire() {
            // An empty queue ends the task: focus is given back, the timer stopped and
            // onTaskFinished notified.
            if (keyQueue.isEmpty()) {
                audioManager.abandonAudioFocus(this);
                cancel();
                onTaskFinished(this);
            } else {
                String key = keyQueue.pollFirst();
                for (String key1 : soundIds.keySet()) {
                    DebugLog.error("hqs","onFire -> play key : " + key1);
                }
                // A key that never loaded is skipped and currentKey keeps the previous key, so the
                // next wait repeats that clip's duration. SoundPool.play returns 0 on failure, so
                // it is tried up to three times.
                if (soundIds.containsKey(key)) {
                    currentKey = key;
                    int i = 0;
                    do {
                        streamId = soundPool.play(soundIds.get(key), volume, volume, 1, 0, 1f);
                    } while (streamId == 0 && ++i < 3);
                }
            }
        }

        @Override
        protected long nextInterval() {
            return getKeyDuration(currentKey);
        }
    }

    private class SingleKeyTask extends Timer2 implements AudioManager.OnAudioFocusChangeListener {
        SingleKeyTask(String key) {
            // The clip starts in the constructor and the timer gets that clip's duration, so
            // onFire marks the end of the clip.
            super(getKeyDuration(key), false);
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            Log.d("playMutilSounds", key);
            if (soundIds.containsKey(key)) {
                soundPool.play(soundIds.get(key), volume, volume, 1, 0, 1f);
            }
        }

        @Override
        public void onAudioFocusChange(int focusChange) {

        }

        @Override
        protected void onFire() {
            // Only gives focus back and reports completion.
            audioManager.abandonAudioFocus(this);
            onTaskFinished(this);
        }
    }


    @Override
    public void release() {
        // Frees the pool's sounds and forgets their ids, then unloads the system sound effects.
        soundPool.release();
        soundIds.clear();
        audioManager.unloadSoundEffects();
    }

    /**
     * Durations come from the loader, so the spacing between list clips depends on the values it
     * reports.
     */
    private int getKeyDuration(String key) {
        return loader.getDuration(key);
    }
}
