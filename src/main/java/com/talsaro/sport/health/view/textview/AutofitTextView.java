/*
 * TextView that hands its sizing to an AutofitHelper attached during construction. Its own text
 * size and line limit changes are forwarded so the helper keeps its original size and line cap
 * current, and its size, precision and fit toggles pass straight through to the helper.
 */
package com.talsaro.sport.health.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.util.FontManager;

public class AutofitTextView extends TextView implements AutofitHelper.OnTextSizeChangeListener {
    private AutofitHelper autofitHelper;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /**
     * Attaches the helper with the same attributes and style, registers this view as its listener,
     * and applies FontManager's getDinCondBold typeface when isFitText is true.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        autofitHelper = AutofitHelper.attach(this, attrs, defStyleAttr);
        autofitHelper.addListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView);
        boolean bBoldDin = a.getBoolean(R.styleable.AutofitTextView_isFitText, false);
        if (bBoldDin) {
            setTypeface(FontManager.getInstance(getContext()).getDinCondBold());
        }
        if (a != null)
            a.recycle();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // These overrides may run before init assigns the helper, so each one checks it for null.
        super.setTextSize(unit, size);
        if (autofitHelper != null) {
            autofitHelper.setOriginalTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        // setLines also sets the helper's maxLines, so a fixed line count becomes the line cap for
        // fitting.
        super.setLines(lines);
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(maxlines);
        }
    }

    public AutofitHelper getAutofitHelper() {
        return autofitHelper;
    }

    public void setSizeToFit(boolean sizeToFit) {
        autofitHelper.setSizeToFit(sizeToFit);
    }

    public float getMaxTextSize() {
        return autofitHelper.getMaxTextSize();
    }

    public void setMaxTextSize(float size) {
        autofitHelper.setMaxTextSize(size);
    }

    public float getMinTextSize() {
        return autofitHelper.getMinTextSize();
    }

    /**
     * Takes a whole number of scaled pixels.
     */
    public void setMinTextSize(int minTextSize) {
        autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    public float getPrecision() {
        return autofitHelper.getPrecision();
    }

    public void setPrecision(float precision) {
        autofitHelper.setPrecision(precision);
    }

    @Override
    public void onTextSizeChanged(float textSize, float oldTextSize) {
    }
}
