package com.talsaro.sport.health.voice;

import android.content.Context;
import android.media.SoundPool;

/**
 * 语音提示播放器
 */
public abstract class SoundPlayer {

    public abstract void play(String soundName);

    /**
     * voiceType is not used; playback always goes through the given SoundPool.
     */
    public static SoundPlayer create(Context context, SoundCallback callback, SoundPool soundPool, int voiceType) {
        return new SoundPoolPlayer(context, callback, soundPool);
    }

    public interface SoundCallback {
        void onLoadFinished(int soundId, String soundName);
    }


    public abstract int getDuration(String soundName);
}
