/*
 * Holds translated strings for the saved language in a map that is loaded once, at construction,
 * from an XML file named after LanguageManager's real language. A file of that name in
 * StoragePaths' local directory is used if it exists; otherwise the same name under the assets
 * folder "local" is used, and StringResourceParser fills the map from whichever stream opens.
 * a(String) returns the stored text for a key or null, and a(Locale) returns this same object for
 * any locale.
 */
package com.talsaro.sport.language;

import android.content.Context;
import android.content.res.AssetManager;

import com.jcminarro.philology.f;
import com.jcminarro.philology.g;

import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalLanguageRepository implements f, g {

    /**
     * Maps string names to their text, and stays empty when no pack could be read.
     */
    private Map<String, String> strings = new HashMap<>();

    /**
     * Loads "<saved real language>.xml", the pack AppConfig downloaded, into the lookup map; without
     * it, the same name from the assets folder "local". If neither exists, the map stays empty.
     */
    public LocalLanguageRepository(Context context) {
        // read xml
        String fileName= "";
        // Declared outside the try so that the finally block can close whichever stream was
        // opened.
        InputStream stream = null;
        try {
            fileName = LanguageManager.getInstance().getSavedRealLanguage()+".xml";

            File file = new File(StoragePaths.getLocalDir()+fileName );
            // If opening the file throws, the catch block retries with the asset of the same name.
            stream = file.exists() ? new java.io.FileInputStream(file) : openAssetXml(context,fileName);

            if (stream!=null){
                StringResourceParser.parseStringResources(strings, stream);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.error("LocalLanguageRepository", "load asset file is fail: "+throwable.getMessage());
            DebugLog.error("tryConfigLanguage", "load asset file is fail: "+throwable.getMessage());
            // Retries with the asset copy of the same file name.
            stream = openAssetXml(context,fileName);

            if (stream!=null){
                StringResourceParser.parseStringResources(strings, stream);
            }
        } finally {
            if (stream!=null){
                try {
                    stream.close();
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }

            }
        }
    }


    private InputStream openAssetXml(Context context ,String name) {
        InputStream inputStream = null;

        try {
            AssetManager assetManager = context.getAssets();
            // Checks the listing first, so a missing asset gives null rather than an exception;
            // any other error is logged and also gives null.
            String[] fileNames = assetManager.list("local");
            List<String> fileNameList = Arrays.asList(fileNames);

            if (fileNameList.contains(name)) {
                inputStream = assetManager.open("local/" + name);

            }
        } catch (Throwable e) {
            LogHelper.error("loadAssetXml", "error: "+e.getMessage());
        }

        return inputStream;
    }

    @Override
    public CharSequence a(String s, String s1) {
        return null;
    }

    @Override
    public f a(Locale locale) {
        return this;
    }

    @Override
    public CharSequence a(String s) {

        // Keys absent from the loaded pack give null, not a default text.
        if (strings.containsKey(s)) {
            return strings.get(s);
        }

        return null;
    }

    @Override
    public CharSequence[] b(String s) {
        // Returns an empty array for any key.
        return new CharSequence[0];
    }
}
