// Stand-in for RealtimeBlurView (com.github.mmin18.widget): a view that shows what lies behind
// it blurred (drawn small, then stretched back with filtering) under a translucent overlay.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    private static final float DOWNSAMPLE = 8f;
    private int overlayColor = 0xAAFFFFFF;
    private boolean capturing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] rootLocation = new int[2];
    private final int[] ownLocation = new int[2];

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        // XML attributes such as realtimeOverlayColor and realtimeBlurRadius are not read here,
        // unlike the library's view, so the overlay starts at its built-in colour and the blur is
        // fixed.
        super(context, attrs);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            return; // this view is being drawn into its own picture of the background
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        View root = getRootView();
        if (w > 0 && h > 0 && root != null && root != this) {
            Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (w / DOWNSAMPLE)),
                    Math.max(1, (int) (h / DOWNSAMPLE)), Bitmap.Config.ARGB_8888);
            Canvas behind = new Canvas(small);
            root.getLocationInWindow(rootLocation);
            getLocationInWindow(ownLocation);
            behind.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            behind.translate(rootLocation[0] - ownLocation[0], rootLocation[1] - ownLocation[1]);
            capturing = true;
            try {
                root.draw(behind);
            } finally {
                capturing = false;
            }
            canvas.drawBitmap(small, null, new Rect(0, 0, w, h), paint);
            small.recycle();
        }
        canvas.drawColor(overlayColor);
    }
}
