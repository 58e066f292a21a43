/*
 * Keeps a looping audio asset playing, optionally with a partial wake lock, between startKeepAlive
 * and stopKeepAlive calls. One shared instance from getInstance holds a single MediaPlayer, the
 * asset path it was built from, and the wake lock. startKeepAlive first resets the wake lock, then
 * either restarts a player that is already playing or builds and starts one for the blank asset.
 * stopKeepAlive stops playback and releases the lock. Whether the wake lock is touched at all is
 * read once from a stored preference when the instance is constructed.
 */
package com.talsaro.sport.sport.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;

public class KeepAliveVoice {
    private static KeepAliveVoice instance;
    private static Object lock = new Object();

    /**
     * Both channels are set to 0.5 in initData and applied to each player that createPlayer
     * builds.
     */
    private float leftVolume;
    private float rightVolume;

    private MediaPlayer mediaPlayer;
    private boolean paused;
    /**
     * Asset path of the current player. It is null until the first playBackgroundMusic call, which
     * compares against it to decide whether the player must be rebuilt.
     */
    private String currentPath;
    /**
     * Gate for acquireWakeLock and closeWakeLock; when false, both return at once and no wake lock
     * is ever held.
     */
    private boolean wakeLockEnabled = false;

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    /**
     * Lazy creation with a double check under the static lock, so concurrent first callers share
     * one instance.
     */
    public static KeepAliveVoice getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new KeepAliveVoice();
                }
            }
        }
        return instance;
    }

    public KeepAliveVoice(){
        initData();
    }

    public void startKeepAlive(){
        DebugLog.error("dev_trace", "startKeepAlive()开始背景音乐");
        try {
            // Closing before acquiring drops any lock left from an earlier start. acquireWakeLock
            // only acquires when powerManager is null, and closeWakeLock is what resets it.
            // Failures are logged, not thrown, so the audio still starts.
            closeWakeLock();
            acquireWakeLock();
            LogHelper.error("KeepAliveBlankVoice", "wake lock succ");
        } catch (Throwable e) {
            LogHelper.error("KeepAliveBlankVoice", "wake err:" + (e == null ? "null" : e.getMessage()));
        }

        // A player that is already playing is stopped, prepared again and restarted from the start
        // instead of being rebuilt.
        if(isBackgroundMusicPlaying()){
            LogHelper.error("KeepAliveBlankVoice", "is background music playing");
            rewindBackgroundMusic();
            return;
        }
        playBackgroundMusic("voice/keep_alive_blank.mp3",true);
    }

    public void stopKeepAlive(){
        DebugLog.error("dev_trace", "stopKeepAlive()结束背景音乐");
        // The player is stopped but not released. A later start with the same path reuses it:
        // playBackgroundMusic skips createPlayer and prepares it again.
        stopBackgroundMusic();
        closeWakeLock();
    }

    private void initData(){
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        mediaPlayer = null;
        paused = false;
        currentPath = null;
        // Only a stored value of exactly 1 turns wake lock handling on; a missing key reads as 0
        // and leaves it off.
        wakeLockEnabled = DataSyncManager.getPrefStore().getInt("run_wake_hold_switch", 0) == 1;
        LogHelper.error("KeepAliveBlankVoice", "initData");
    }

    /**
     * A player is rebuilt only when none has been made yet or the path differs. For example, two
     * calls with the same asset create one player, while switching to another asset releases the
     * old player first. If no player results, the method logs and returns without playing.
     */
    public void playBackgroundMusic(String path, boolean idLoop) {
        LogHelper.error("KeepAliveBlankVoice", "play background music,path:" + path+",isLoop"+idLoop);

        if (currentPath == null) {//first play background music
            mediaPlayer = createPlayer(path);
            currentPath = path;
            LogHelper.error("KeepAliveBlankVoice", "mCurrentPath init null,current:"+currentPath);

        }else{
            LogHelper.error("KeepAliveBlankVoice", "mCurrentPath:"+currentPath+",play res path:"+path);

            if(!currentPath.equals(path)){
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = createPlayer(path);
                currentPath = path;
            }
        }

        if (mediaPlayer == null) {
            LogHelper.error("KeepAliveBlankVoice", "playBackgroundMusic: background media player is null");
            return;
        }

        // A stopped MediaPlayer must be prepared again before start. createPlayer already prepared
        // a fresh player, so calling stop first puts fresh and reused players in the same state
        // before prepare.
        mediaPlayer.stop();
        mediaPlayer.setLooping(idLoop);

        // A state error from prepare, seekTo or start is logged and swallowed, leaving playback
        // off.
        try {
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            paused = false;
            LogHelper.error("KeepAliveBlankVoice", "playBackgroundMusic succ");
        } catch (Exception e) {
            LogHelper.error("KeepAliveBlankVoice", "playBackgroundMusic: error state");
        }
    }

    public void stopBackgroundMusic(){
        LogHelper.error("KeepAliveBlankVoice", "stopBackgroundMusic");
        // Does nothing when no player has been created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            paused = false;
        }
    }

    /**
     * Runs the same stop, prepare, seek to 0 and start sequence on the current player. The looping
     * setting from the last playBackgroundMusic stays in force.
     */
    public void rewindBackgroundMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                paused = false;
                LogHelper.error("KeepAliveBlankVoice", "background music restart succ");
            } catch (Exception e) {
                LogHelper.error("KeepAliveBlankVoice", "rewindBackgroundMusic: error state");
            }
        }else{
            LogHelper.error("KeepAliveBlankVoice", "mBackgroundMediaPlayer is null");

        }
    }
    public boolean isBackgroundMusicPlaying() {
        if(mediaPlayer == null){
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * Opens the path from the app's assets and gives the player the asset's start offset and
     * length within that file descriptor. The player is then prepared and set to the stored
     * volumes. Any exception, such as a missing asset, yields null.
     */
    private MediaPlayer createPlayer(String path) {
        LogHelper.error("KeepAliveBlankVoice", "create mediaplayer from assets res");
        MediaPlayer mediaPlayer = null;
        try {
            Context  mContext   = AppContext.getContext();
            AssetFileDescriptor fileDescriptor =mContext.getAssets().openFd(path);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (Exception error) {
            mediaPlayer = null;
            LogHelper.error("KeepAliveBlankVoice", "error: " + error.getMessage(), error);
        }
        return mediaPlayer;
    }


    private void closeWakeLock() {
        LogHelper.error("KeepAliveBlankVoice", "closeWakeLock");

        if (!wakeLockEnabled)
            return;
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing powerManager as well makes the next acquireWakeLock create and acquire a
            // new lock.
            wakeLock = null;
        }
        if(powerManager != null){
            powerManager = null;
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. It is acquired with no
     * timeout, so it stays held until closeWakeLock releases it. The powerManager check turns
     * repeat calls without a close in between into no-ops.
     */
    private void acquireWakeLock() {
        if (!wakeLockEnabled)
            return;
        if (powerManager == null){
            powerManager = (PowerManager) (AppContext.getContext().getSystemService(Context.POWER_SERVICE));
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeepAliveBlankVoice");
            wakeLock.acquire();
        }

    }
}
