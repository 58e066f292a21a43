/*
 * An ImageView that owns exactly one reference to the bitmap it shows and returns it when the view
 * leaves the window.
 */
package com.talsaro.sport.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsaro.sport.common.bitmap.BitmapRef;

/**
 * An ImageView showing a reference-counted bitmap: it holds one reference while it shows it.
 */
public class NEImageView extends ImageView {

    private BitmapRef bitmapRef;

    public NEImageView(Context context) {
        this(context, null);
    }

    public NEImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a reference to the new bitmap (null clears the view) and gives back the old one. */
    public void setNeBitmap(BitmapRef ref) {
        // The new reference is retained before the old one is released. Setting the same ref again
        // moves its count from 1 to 2 and back to 1, instead of dropping to 0 in between.
        if (ref != null) {
            ref.retain();
        }
        BitmapRef old = bitmapRef;
        bitmapRef = ref;
        setImageBitmap(ref != null ? ref.getBitmap() : null);
        if (old != null) {
            old.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hands the reference back when the view leaves the window; a view that is attached again
        // shows nothing until it gets a new bitmap.
        setNeBitmap(null);
    }
}
