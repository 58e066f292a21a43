/*
 * Renders a ViewGroup into a new ARGB_8888 bitmap of its current width and height by drawing it
 * onto a Canvas that wraps that bitmap.
 */
package com.talsaro.sport.health.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

public class ViewSnapshot {
    public static Bitmap capture(ViewGroup viewGroup) {
        Bitmap bitmap = Bitmap.createBitmap(viewGroup.getWidth(), viewGroup.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewGroup.draw(canvas);
        return bitmap;
    }
}
