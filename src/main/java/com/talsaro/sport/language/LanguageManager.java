/*
 * Stores the user's language choice in AppConfig preferences and applies it to the app's
 * resources. Two keys are kept. save_language_id holds the selected id. save_real_language holds a
 * possibly more specific code with a country after an underscore, and it falls back to the id when
 * it is empty. initialize must run once with a Context before getInstance, and applyLocale then
 * sets the resource configuration from the saved real language.
 */
package com.talsaro.sport.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.account.AppConfig;

import java.util.Locale;

public class LanguageManager {

    private Context context;
    private static LanguageManager instance;

    /**
     * The five offered language ids; getLanguageName has a display name for each of them.
     */
    public String[] supportedLanguages = new String[]{
            "en","zh","id","hi","vi"
    };

    private LanguageManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked so that only the first call creates the instance. Contexts passed in later
     * calls are ignored.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager(context);
                }
            }
        }
    }

    /**
     * Throws instead of creating the instance lazily, because construction needs a Context.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must be init MultiLanguageUtil first");
        }
        return instance;
    }

    /**
     * Writes the saved locale into the resources' Configuration and pushes it with
     * updateConfiguration. setLocale exists only from API 17, so older versions assign the field
     * directly.
     */
    public void applyLocale() {
        Locale locale = getSavedLocale();
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Splits on underscore into language and country, so "zh_CN" becomes zh with country CN and
     * any third part is ignored. With nothing saved, the result is English.
     */
    public Locale getSavedLocale() {
        String language = AppConfig.getInstance().getPrefOrDefault("save_real_language", Locale.ENGLISH.getLanguage());
        if (language.contains("_")){
            String[] strings = language.split("_");
            return new Locale(strings[0],strings[1]);

        }
        return new Locale(language);
    }

    /**
     * The five supported ids are compared ignoring case, and any other value gets the English
     * name.
     */
    public static String getLanguageName(Context context,String language){
        String languageName = "en";
        if (language.equalsIgnoreCase("en")){
            languageName = context.getString(R.string.language_english);
        }else if(language.equalsIgnoreCase("zh")){
            languageName = context.getString(R.string.language_chinese);
        }else if (language.equalsIgnoreCase("id")){
            languageName = context.getString(R.string.language_indonesia);
        }else if (language.equalsIgnoreCase("hi")){
            languageName = context.getString(R.string.language_india);
        }else if (language.equalsIgnoreCase("vi")){
            languageName = context.getString(R.string.language_vietnam);
        }else {
            languageName = context.getString(R.string.language_english);
        }

        return languageName;
    }


    public String getSavedLanguageId(){
        String id_language = "";
        String savedId = AppConfig.getInstance().getPrefOrDefault("save_language_id", Locale.ENGLISH.getLanguage());
        // A stored id of "in", the code older Java Locale versions use for Indonesian, is
        // rewritten as "id" in both keys before it is returned.
        if (savedId.equalsIgnoreCase("in")){
            id_language = "id";
            saveLanguage(id_language,id_language);
            return id_language;
        }else {
            id_language = AppConfig.getInstance().getPrefOrDefault("save_language_id", Locale.ENGLISH.getLanguage());
            return id_language;
        }


    }

    public String getSavedRealLanguage(){
        String real_language = "";
        real_language = AppConfig.getInstance().getPrefOrDefault("save_real_language", "");

        // An empty real language falls back to the saved id, which may also migrate "in" to "id"
        // on the way.
        real_language = TextUtils.isEmpty(real_language)?getSavedLanguageId():real_language;
        return real_language;
    }

    public Locale getSystemLocale(){
        Locale locale = null;
        // From API 24 the first entry of the default locale list is used; before that, the default
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        }else {
            locale = Locale.getDefault();
        }

        return locale;
    }


    //保存语言，可以指定真实语言
    public void saveLanguage(String language_id,String real_language){
        AppConfig.getInstance().setPref("save_language_id",language_id);
        // An empty real language is saved as the id, so both keys stay set.
        real_language = TextUtils.isEmpty(real_language)?language_id:real_language;
        AppConfig.getInstance().setPref("save_real_language",real_language);
    }



    /**
     * Drops everything from the last underscore on, so "zh_CN" gives "zh", while a plain "en"
     * comes back unchanged.
     */
    public String getSavedLanguageCode(){
        String real_language = AppConfig.getInstance().getPrefOrDefault("save_real_language", Locale.ENGLISH.getLanguage());
        if (real_language.contains("_")){
            real_language = real_language.substring(0,real_language.lastIndexOf("_"));
        }
        return real_language;
    }
}
