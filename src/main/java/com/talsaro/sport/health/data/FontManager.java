/*
 * Loads the app's custom typefaces from the assets folder on the first getInstance call and keeps
 * them in static fields for the rest of the process. Double-checked locking on a shared lock
 * object makes sure the fonts are loaded only once. Each getter returns the font loaded at that
 * first call.
 */
package com.talsaro.sport.health.data;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance;

    private static Typeface tradeGothicFont;

    private static Typeface primaryFont;

    private static Typeface eurostileFont;

    private static Typeface eurostileBoldFont;

    /** din condensed 字体 */
    private static Typeface dinCondBoldFont;

    /** din bold italic 字体 */
    private static Typeface dinBoldItalicFont;

    private static Object lock = new Object();

    private FontManager(){
    }

    /**
     * The context is read only on the first call, to reach the assets; later calls ignore it.
     */
    public static FontManager getInstance(Context context) {
        if(instance == null) {
            synchronized (lock){
                if(instance == null) {
                    instance = new FontManager();
                    tradeGothicFont = Typeface.createFromAsset(context.getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
                    // The primary font is the same Typeface object as the Trade Gothic font, not a
                    // second load.
                    primaryFont = tradeGothicFont;
                    eurostileFont = Typeface.createFromAsset(context.getAssets(), "fonts/eurostileRegular.otf");
                    // The bold Eurostile font is made from the regular one by style, not from a
                    // separate asset file.
                    eurostileBoldFont = Typeface.create(eurostileFont, Typeface.BOLD);
                    dinCondBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
                    dinBoldItalicFont = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-BoldItalic.otf");
                }
            }
        }
        return instance;
    }

    /** 返回Din condensed */
    public Typeface getDinCondBoldFont()
    {
        return dinCondBoldFont;
    }

    /** 返回Din BoldItalic */
    public Typeface getDinBoldItalicFont()
    {
        return dinBoldItalicFont;
    }
}
