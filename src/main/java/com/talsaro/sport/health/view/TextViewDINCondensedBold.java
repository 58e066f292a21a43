/*
 * Shows text in the typeface returned by FontManager's getDinCondBold. Each of the three
 * constructors applies it once the TextView is built, so the font is used whether the view is
 * created in code or inflated from a layout.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talsaro.sport.health.util.FontManager;

public class TextViewDINCondensedBold extends TextView {
    public TextViewDINCondensedBold(Context context) {
        super(context);
        applyTypeface();
    }

    public TextViewDINCondensedBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TextViewDINCondensedBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface(FontManager.getInstance(getContext()).getDinCondBold());
    }
}
