/*
 * Loads the app's typefaces from assets once and hands them out through a lazily created
 * singleton. The first getInstance call creates every typeface under a lock, and later calls
 * return the same instance without touching the context. The typefaces are static fields, so all
 * getters read the same objects.
 */
package com.talsaro.sport.health.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance;
    private static Typeface titleTypeface;
    private static Typeface bodyTypeface;
    private static Typeface eurostileTypeface;
    private static Typeface eurostileBoldTypeface;
    private static Typeface dinCondBoldTypeface;
    private static Typeface dinBoldItalicTypeface;
    private static Object lock = new Object();
    private FontManager() {
    }
    public static FontManager getInstance(Context context) {
        // Double-checked: the outer check skips the lock once the instance exists, and the inner
        // one keeps two threads that both saw null from loading twice.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FontManager();
                    // The title and body fields share one loaded asset.
                    bodyTypeface = titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
                    eurostileTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/eurostileRegular.otf");
                    // Derived from the regular face with the BOLD style instead of loaded from a
                    // file of its own.
                    eurostileBoldTypeface = Typeface.create(eurostileTypeface, Typeface.BOLD);

                    dinCondBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
                    dinBoldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-BoldItalic.otf");
                    
                }
            }
        }
        return instance;
    }

    public Typeface getDinCondBold(){
        return dinCondBoldTypeface;
    }

    public Typeface getTradeGothic(){
        return bodyTypeface;
    }

    public Typeface getDinBoldItalic(){
        return dinBoldItalicTypeface;
    }
}
