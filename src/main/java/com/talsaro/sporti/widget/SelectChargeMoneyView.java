/*
 * Selectable amount tile that draws a centered amount string and, while checked, a check mark
 * bitmap in its top right corner. setChecked switches the text and stroke colors and the
 * background drawable between two looks. The size is captured in onSizeChanged and used by onDraw
 * to place both the text and the bitmap.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;

public class SelectChargeMoneyView extends View {
    private float density;
    private Paint strokePaint;
    private Paint textPaint;
    private Bitmap checkBitmap;
    private float textTop;
    private float textBottom;
    private int viewWidth;
    private int viewHeight;
    private String amountText = "Rp 20000";

    public SelectChargeMoneyView(Context context) {
        super(context);
        initPaints();
    }

    public SelectChargeMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8 * density);
        strokePaint.setColor(Color.parseColor("#FF6D25"));
        checkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_checked);
        density = DisplayUtils.getDensity(getContext());
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 18 density-independent units scaled by the display density.
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.parseColor("#FF6D25"));
        // Top and bottom are offsets from the baseline, top negative and bottom positive, cached
        // here for vertical centering in onDraw.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textTop = fontMetrics.top;
        textBottom = fontMetrics.bottom;
    }

    /**
     * Starts checked, matching the colors set in initPaints.
     */
    boolean checked = true;
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            strokePaint.setColor(Color.parseColor("#FF6D25"));
            textPaint.setColor(Color.parseColor("#FF6D25"));
            setBackgroundResource(R.drawable.shape_choose_withdraw_money);
        }else {
            strokePaint.setColor(Color.parseColor("#999999"));
            textPaint.setColor(Color.parseColor("#999999"));
            setBackgroundResource(R.drawable.selector_choose_withdraw_money);
        }
    }

    public void setText(String text) {
        // Only stores the text; no redraw is requested here, so the new amount appears on the next
        // draw.
        this.amountText = text;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the text box vertically with baseline = height/2 - (top + bottom)/2; e.g. height
        // 100, top -20 and bottom 6 give 50 + 10 - 3 = 57.
        int baseLine = (int) (viewHeight / 2 - textTop / 2 - textBottom / 2);
        // x is the view center; with center alignment drawText places the middle of the text
        // there.
        canvas.drawText(amountText, (viewWidth / 2), baseLine, textPaint);
        if (checked) {
            // The bitmap's right edge meets the view's right edge, at the top.
            canvas.drawBitmap(checkBitmap, viewWidth - checkBitmap.getWidth(), 0, strokePaint);
        }
    }
}
