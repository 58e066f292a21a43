/*
 * Chooses and holds one process-wide voice prompt engine and declares the announcements every
 * engine must provide. The engine is picked from the saved language id, looked up in a cached
 * language list: voice types 3 and 1 get a TtsPlayer, and otherwise a device check picks
 * VoicePlayer2 or VoicePlayer. getInstance builds the engine lazily, initInstance sets it eagerly
 * or clears it, and releaseInstance releases and clears it. On supported devices, initVoiceData
 * copies the bundled voice assets to VoicePlayer2's directory once, after which a preference flag
 * stops further copies.
 */
package com.talsaro.sport.health.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sport.language.LanguagePackage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音提示管理器
 */
public abstract class VoiceManager implements ReleaseAble {
    /**
     * Shared engine, null until getInstance or initInstance sets it and again after
     * releaseInstance.
     */
    protected static VoiceManager instance;

    public abstract void speakNumber(float number);

    public abstract void setVolume(float volume);

    public abstract void announceDistance(int kindId, float distance, long seconds);

    public abstract void announceSpeed(int kindId, float distance, long seconds);

    public abstract void announceWorkout(int kindId, int unitType, int unitCount, int splitMinutes, int splitSeconds, int totalSeconds);

    public abstract void announceLap(int kindId, int seconds);

    public abstract void playClip(String key);

    /**
     * 是否启用语音提示
     *
     * @param enable
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void releaseInstance() {
        if (instance != null) {
            // Clearing the field after release lets the next getInstance build a fresh engine.
            instance.release();
            instance = null;
        }
    }

    protected boolean enabled;
    protected boolean paused;

    {
        // Every new engine starts enabled and not paused.
        enabled = true;
        paused = false;
    }

    public static VoiceManager getInstance() {
        if (instance == null) {
            HashMap<String, LanguagePackage> languageMap = loadLanguageMap();
            // A missing cached list or an unknown language id gives null, which falls through to
            // the device check.
            LanguagePackage languagePackage = languageMap.get(LanguageManager.getInstance().getSavedLanguageId());
            if (languagePackage != null && languagePackage.voiceType == 3) {
                instance = new TtsPlayer(AppContext.getApplication());
            } else if (languagePackage != null && languagePackage.voiceType == 1) {
                instance = new TtsPlayer(AppContext.getApplication());
            } else if (isSupportedDevice()) {
                instance = new VoicePlayer2();
            } else {
                instance = new VoicePlayer(AppContext.getApplication());
            }


        }

        return instance;
    }

    /**
     * 初始化语音引擎
     */
    public static void initInstance(Context context) {
        // Unlike getInstance, this always replaces the current instance, and for voice types other
        // than 3 and 1 it sets it to null so the next getInstance chooses by device.
        HashMap<String, LanguagePackage> languageMap = loadLanguageMap();
        LanguagePackage languagePackage = languageMap.get(LanguageManager.getInstance().getSavedLanguageId());
        if (languagePackage != null && languagePackage.voiceType == 3) {
            instance = new TtsPlayer(context);
        } else if (languagePackage != null && languagePackage.voiceType == 1) {
            instance = new TtsPlayer(AppContext.getApplication());
        } else
            instance = null;
    }

    private static HashMap<String, LanguagePackage> loadLanguageMap() {
        // Reads a JSON array of language packages and keys each by its languageOsName, so a
        // repeated name keeps the last package parsed.
        String json = AccountHelper.getCache().getString("language_list", null);
        HashMap<String, LanguagePackage> languageMap = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject languageJson = jsonArray.optJSONObject(i);
                    LanguagePackage languagePackage = new LanguagePackage();
                    languagePackage.parseJson(languageJson);
                    languageMap.put(languagePackage.languageOsName, languagePackage);
                }

            } catch (Throwable e) {
                // A parse error keeps the packages already added and returns them.
                e.printStackTrace();
            }
        }
        return languageMap;
    }

    /**
     * 目前支持的设备，拷贝语音资源文件
     */
    public static void initVoiceData() {
        // Unsupported devices neither copy assets nor change the configured voice type.
        if ((isSupportedDevice())) {
            String key = "voice_player_init_v3";
            SharedPreferences preferences = AppContext.getDefaultPreferences();
            // The flag is written only in onCopyFinished, whatever the copy returned, so a
            // finished but failed copy is not repeated.
            if (preferences.getBoolean(key, false))
                return;
            AppConfig.getInstance().setVoiceType(11);
            AppConfig.getInstance().setVoiceTypeString("国语女声");
            // The anonymous subclass overrides doInBackground to copy the voice asset folder into
            // VoicePlayer2's root directory, passing true as the last argument, and overrides
            // onPostExecute to record completion.
            new com.litesuits.a.a.f() {
                @Override
                protected Object doInBackground() {
                    return copyVoiceAssets();
                }

                @Override
                protected void onPostExecute(Object object) {
                    onCopyFinished((Boolean) object);
                }

                protected Boolean copyVoiceAssets() {
                    final String ASSET_DIR = "voice";
                    return FileUtil.copyAssetDir(AppContext.getContext().getAssets(), ASSET_DIR, VoicePlayer2.getVoiceRootDir().getAbsolutePath(), true);
                }

                protected void onCopyFinished(Boolean finished) {
                    // Calls the parent's onPostExecute before writing the preference flag.
                    super.onPostExecute(finished);
                    AppContext.getDefaultPreferences().edit().putBoolean(key, true).apply();
                }
            }.execute();
        }
    }

    protected static boolean isSupportedDevice() {
        // Requires API level 16 or later, rejects three brands, and rejects six model names, all
        // compared case-insensitively, with spaces removed from Build.MODEL first.
        return Build.VERSION.SDK_INT >= 16 && !"samsung".equalsIgnoreCase(Build.BRAND)
                && !"meizu".equalsIgnoreCase(Build.BRAND)
                && !"gionee".equalsIgnoreCase(Build.BRAND)
                && !"vivox7".equalsIgnoreCase(Build.MODEL.replace(" ",""))&& !"oppoa57t".equalsIgnoreCase(Build.MODEL.replace(" ",""))&& !"oppor9sk".equalsIgnoreCase(Build.MODEL.replace(" ",""))&& !"oppor7sm".equalsIgnoreCase(Build.MODEL.replace(" ",""))&&!"oppoa33".equalsIgnoreCase(Build.MODEL.replace(" ","")) && !"vivov3ma".equalsIgnoreCase(Build.MODEL.replace(" ",""));

    }
}
