/*
 * Draws a small three-bar signal meter for GPS strength. The bars are drawn in grey on every
 * frame. Then zero to three of them are painted over in red, yellow or the theme colour, depending
 * on the stored gpsStrength level. setGpsStrength stores a new level and posts a redraw, so onDraw
 * always paints from the latest value. All coordinates are written in dp and converted to pixels
 * through DisplayUtils.dp2px on each draw.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.util.DisplayUtils;

/**
 * Description：gps强度控件
 */
public class GpsStrengthView extends View {
    private Paint strengthPaint, backPaint;
    private int weakColor = 0xFFFF0000;
    private int midColor = 0xFFFFFF00;
    /**
     * Field initializers run after the View super constructor, so getResources is already usable
     * here.
     */
    private int strongColor = getResources().getColor(R.color.nokia_theme);
    /**
     * The level starts at 0, so only the grey bars appear until setGpsStrength is called.
     */
    private int gpsStrength = 0;

    public GpsStrengthView(Context context) {
        super(context);
        initPaints();
    }

    public GpsStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GpsStrengthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // drawStrength leaves a colour on the shared paint, so the paint is reset to grey on each
        // frame before the background bars are drawn. The stroke width of 6 is in raw pixels, not
        // dp.
        strengthPaint.setAntiAlias(true);
        strengthPaint.setColor(0xFF888888);
        strengthPaint.setStyle(Paint.Style.STROKE);
        strengthPaint.setStrokeWidth(6);
        // The bars sit at x = 7, 12 and 17 dp and all end at y = 16 dp. They start at 10, 8 and 6
        // dp, which gives heights of 6, 8 and 10 dp, rising from left to right.
        canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 10),
                        DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
        canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 12), DisplayUtils.dp2px(AppContext.getContext(), 8),
                        DisplayUtils.dp2px(AppContext.getContext(), 12), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
        canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 17), DisplayUtils.dp2px(AppContext.getContext(), 6),
                        DisplayUtils.dp2px(AppContext.getContext(), 17), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
        // The coloured bars reuse the same coordinates, so drawing them after the grey ones covers
        // the grey exactly.
        drawStrength(canvas, gpsStrength);
    }

    /**
     * Level 3 paints all three bars, level 2 the two shortest, and level 1 only the shortest. For
     * example, strength 2 turns the 7 and 12 dp bars yellow and leaves the 17 dp bar grey. Any
     * other value leaves every bar grey.
     */
    private void drawStrength(Canvas canvas, int strength) {
        if (strength == 3) {//强
            strengthPaint.setColor(strongColor);
            canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 10),
                            DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
            canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 12), DisplayUtils.dp2px(AppContext.getContext(), 8),
                            DisplayUtils.dp2px(AppContext.getContext(), 12), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
            canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 17), DisplayUtils.dp2px(AppContext.getContext(), 6),
                            DisplayUtils.dp2px(AppContext.getContext(), 17), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
        } else if (strength == 2) {//中
            strengthPaint.setColor(midColor);
            canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 10),
                            DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
            canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 12), DisplayUtils.dp2px(AppContext.getContext(), 8),
                            DisplayUtils.dp2px(AppContext.getContext(), 12), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
        } else if (strength == 1) {//弱
            strengthPaint.setColor(weakColor);
            canvas.drawLine(DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 10),
                            DisplayUtils.dp2px(AppContext.getContext(), 7), DisplayUtils.dp2px(AppContext.getContext(), 16), strengthPaint);
        }
    }

    public int getGpsStrength() {
        return gpsStrength;
    }

    /**
     * No range check is done here. postInvalidate, unlike invalidate, may be called from a thread
     * other than the UI thread.
     */
    public void setGpsStrength(int strength) {
        this.gpsStrength = strength;
        postInvalidate();
    }

    /**
     * The paints are created once for each instance; onDraw sets their colour and style on every
     * frame.
     */
    private void initPaints() {
        strengthPaint = new Paint();
        backPaint = new Paint();
    }
}
