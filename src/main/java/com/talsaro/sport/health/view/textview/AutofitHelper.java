/*
 * Shrinks a TextView's text size so its transformed text fits the view's inner width within a line
 * limit, and refits whenever the text or layout changes. attach reads XML attributes and turns
 * fitting on, which registers a text watcher and a layout listener that both call refit. refit
 * wraps the static autofit pass in the resizing flag, so size changes made by the fit are not
 * recorded as a new original size. It then notifies listeners if the pixel size changed. autofit
 * bisects between zero and the maximum size using a shared TextPaint and StaticLayout line counts,
 * then clamps the result to the minimum.
 */
package com.talsaro.sport.health.view.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.R;

import java.util.ArrayList;

/**
 * This class scales down the text size of a text view so that its text fits its width and line limit
 */
public class AutofitHelper {
    /**
     * Called after a refit with the new and previous sizes in pixels, and only when the two
     * differ.
     */
    public interface OnTextSizeChangeListener {
        public void onTextSizeChanged(float textSize, float oldTextSize);
    }

    /**
     * Created on the first addListener call and null until then, which notifyTextSizeChanged
     * checks.
     */
    private ArrayList<OnTextSizeChangeListener> listeners;

    private TextView textView;
    /**
     * Scratch paint reused by every fit; autofit copies the view's paint into it each time, so
     * measurements use the view's typeface and style.
     */
    private TextPaint textPaint;
    private TextWatcher textWatcher = new AutofitTextWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    private boolean sizeToFit;
    private int maxLines;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    /**
     * True only while refit runs autofit; setOriginalTextSize ignores calls in that window so the
     * fitted size is not taken as the caller's size.
     */
    private boolean resizing;

    /**
     * Pixel size the view had before fitting; it is restored when fitting is turned off.
     */
    private float originalTextSize;

    /**
     * Builds a helper and, when attrs are given, reads sizeToFit (default true), minTextSize and
     * precision, using the helper's current values as fallbacks. The minimum is cast to int
     * because getDimensionPixelSize takes an int default.
     */
    public static AutofitHelper attach(TextView view, AttributeSet attrs, int defStyle) {
        AutofitHelper autofitHelper = new AutofitHelper(view);
        boolean sizeToFit = true;

        if (attrs != null) {
            Context context = view.getContext();

            int minTextSize = (int) autofitHelper.getMinTextSize();
            float precision = autofitHelper.getPrecision();

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            sizeToFit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
            ta.recycle();

            // The values read are already pixels, so COMPLEX_UNIT_PX applies them unchanged.
            autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // The field starts false, so passing true here counts as a change that registers the
        // listeners and runs the first fit; passing false leaves them unregistered.
        autofitHelper.setSizeToFit(sizeToFit);
        return autofitHelper;
    }

    /**
     * Re-sizes the textSize of the TextView so that the text fits within the bounds of the View.
     */
    private static void autofit(TextView textView, TextPaint paint,
                                float minTextSize,
                                float maxTextSize,
                                int maxLines,
                                float precision) {
        // The -1 that getMaxLinesLimit returns on older platforms also lands here.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        // Before the first layout the width is 0, so the method returns; the layout listener calls
        // refit again once a width exists.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        // Measuring the transformed text keeps the fit in line with what is actually drawn.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        float size = maxTextSize;
        float high = size;
        float low = 0;

        // Resources.getSystem() is the fallback when the view has no context.
        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        paint.set(textView.getPaint());
        paint.setTextSize(size);

        // Single-line text is checked by measured width, and any text by how many lines a
        // StaticLayout wraps it into at the maximum size. The search runs only when one of these
        // overflows; otherwise the maximum size is kept. Example: maxTextSize 48px, maxLines 2 and
        // text wrapping to 3 lines starts a search between 0 and 48.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || countLines(text, paint, size, targetWidth, displayMetrics) > maxLines)
            size = findOptimalSize(text, paint, targetWidth, maxLines, low, high, precision, displayMetrics);

        // The clamp runs after the search, so text that fits only below the minimum is set at the
        // minimum and can still overflow.
        if (size < minTextSize)
            size = minTextSize;

        // Goes through the view's setTextSize; on AutofitTextView that override reaches
        // setOriginalTextSize, which the resizing flag blocks.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Recursive bisection of the pixel range [low, high], laying the text out at the midpoint each
     * step. Too many lines searches below and too few searches above. With exactly maxLines lines,
     * the widest line decides the direction, and once the range is narrower than precision the
     * lower bound is returned. Example, one line, high 48, precision 0.5: 24 fits, giving [24,48];
     * 36 is too wide, giving [24,36]; this continues until the span drops under 0.5 and the last
     * fitting low is returned.
     */
    private static float findOptimalSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // With COMPLEX_UNIT_PX, applyDimension returns mid unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

        // For one line no layout is built and lineCount stays 1, which equals maxLines, so the
        // single-line case always goes to the width comparison.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // The text is too big, recurse into the lower half.
            return (high - low) < precision ?
                    low :
                    findOptimalSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            // The text is too small, recurse into the upper half.
            return findOptimalSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // Maximum number of lines met, find the largest width
            float maxWidth = 0f;

            if (maxLines == 1) {
                maxWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxWidth) {
                        maxWidth = layout.getLineWidth(i);
                    }
                }

            }

            // A range under precision ends the search before the widths are compared; an exact
            // width match returns mid.
            if ((high - low) < precision)
                return low;
            else if (maxWidth > targetWidth) {
                return findOptimalSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            } else if (maxWidth < targetWidth) {
                return findOptimalSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            } else {
                return mid;
            }
        }
    }

    /**
     * Returns how many lines the text wraps into at the given pixel size and width, and leaves the
     * shared paint set to that size.
     */
    private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
        StaticLayout layout;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
        layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);

        return layout.getLineCount();
    }

    /**
     * Returns 1 for a single-line transformation, the view's own limit on API 16 and later, and -1
     * below that, which autofit treats as no limit.
     */
    private static int getMaxLinesLimit(TextView view) {
        TransformationMethod method = view.getTransformationMethod();

        if (method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            return view.getMaxLines();
        }

        return -1;
    }

    /**
     * Takes the view's current size as both the original and the maximum, so the fit never grows
     * text past its starting size unless setMaxTextSize raises the maximum. The default minimum is
     * 8 scaled pixels, for example 16px at a scaledDensity of 2.
     */
    private AutofitHelper(TextView textView) {
        DisplayMetrics displayMetrics = textView.getContext().getResources().getDisplayMetrics();

        this.textView = textView;
        this.textPaint = new TextPaint();

        setOriginalTextSizePx(textView.getTextSize());
        maxLines = getMaxLinesLimit(textView);
        minTextSize = 8 * displayMetrics.scaledDensity;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();

        // There is no duplicate check, so a listener added twice is notified twice.
        listeners.add(listener);
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Each setter here refits only when the value actually changes, and returns this for chaining.
     */
    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            refit();
        }

        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public AutofitHelper setMinTextSize(int unit, float minTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        // Converts from the given unit to pixels with the context's display metrics.
        setMinTextSizePx(TypedValue.applyDimension(unit, minTextSize, r.getDisplayMetrics()));

        return this;
    }

    private void setMinTextSizePx(float minTextSizePx) {
        if (minTextSizePx != minTextSize) {
            minTextSize = minTextSizePx;
            refit();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public AutofitHelper setMaxTextSize(float maxTextSize) {
        // Plain values are taken as scaled pixels.
        return setMaxTextSizeDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }

    public AutofitHelper setMaxTextSizeDimension(int unit, float maxTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        setMaxTextSizePx(TypedValue.applyDimension(unit, maxTextSize, r.getDisplayMetrics()));

        return this;
    }

    private void setMaxTextSizePx(float maxTextSizePx) {
        if (maxTextSizePx != maxTextSize) {
            maxTextSize = maxTextSizePx;
            refit();
        }
    }

    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refit();
        }

        return this;
    }

    /**
     * Turning fitting on registers the watcher and the layout listener and fits at once; turning
     * it off unregisters both and restores originalTextSize.
     */
    public AutofitHelper setSizeToFit(boolean sizeToFit) {
        if (this.sizeToFit != sizeToFit) {
            this.sizeToFit = sizeToFit;

            if (this.sizeToFit) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                refit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    /**
     * Called from the view's setTextSize and ignored during refit, so only sizes set from outside
     * become the original. It neither refits nor changes maxTextSize.
     */
    public void setOriginalTextSize(int unit, float size) {
        if (resizing)
            return;

        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        setOriginalTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }


    private void setOriginalTextSizePx(float originalTextSizePx) {
        if (originalTextSizePx != originalTextSize) {
            originalTextSize = originalTextSizePx;
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            refit();
        }
    }

    private class AutofitTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refit();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * The size is read before and after the fit so listeners hear only real changes. The resizing
     * flag brackets autofit because autofit's setTextSize call loops back into
     * setOriginalTextSize.
     */
    private void refit() {
        final float textSizeBefore = textView.getTextSize();

        resizing = true;
        autofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        resizing = false;

        final float textSizeAfter = textView.getTextSize();

        if (textSizeAfter != textSizeBefore)
            notifyTextSizeChanged(textSizeAfter, textSizeBefore);
    }


    private void notifyTextSizeChanged(final float textSizeAfter, final float textSizeBefore) {
        if (listeners == null)
            return;

        for (OnTextSizeChangeListener listener : listeners)
            listener.onTextSizeChanged(textSizeAfter, textSizeBefore);
    }
}
