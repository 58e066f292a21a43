/*
 * Draws one short rounded line under a row of equal-width tabs, positioned by setStartX. The width
 * of one tab is the screen width minus twice the margin and twice the side padding, divided by
 * count, and is recomputed whenever count or margin changes. The line is centred in that width and
 * drawn at the view's bottom edge once the view has a size.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sport.R;
import com.talsaro.sport.health.util.DisplayUtils;

public class TabIndicator extends View {
    /**
     * Holds 45 dp only until onSizeChanged replaces it with the view height.
     */
    private int lineY;
    private int lineLength;
    private int strokeWidth;
    private int startX = 0;
    private int singleWidth;
    private int margin = 0;
    /**
     * Divisor for the tab width, so it must be nonzero; the default is 4 tabs.
     */
    private int count = 4;
    private int sidePadding;
    private int topOffset;
    private Paint paint;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineY = DisplayUtils.dp2px(context, 45);
        topOffset = DisplayUtils.dp2px(context, 0);
        sidePadding = DisplayUtils.dp2px(context, 16);
        // Example on a 1080 px screen at 3x density with margin 0: side padding is 48 px, so
        // singleWidth is (1080 - 96) / 4 = 246.
        singleWidth = (DisplayUtils.getScreenWidth(context) - margin * 2 - sidePadding * 2)/count;
        lineLength = DisplayUtils.dp2px(context, 30);
        strokeWidth = DisplayUtils.dp2px(context, 2);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.nokia_theme));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Recomputes the tab width but does not redraw; the new width shows at the next draw.
     */
    public void setCount(int count) {
        this.count = count;
        singleWidth = (DisplayUtils.getScreenWidth(getContext()) - margin * 2 - sidePadding * 2)/count;
    }

    public void setMargin(int margin) {
        this.margin = margin;
        singleWidth = (DisplayUtils.getScreenWidth(getContext()) - margin * 2 - sidePadding * 2)/count;
    }

    /**
     * Horizontal offset in pixels of the line's tab from the padded start; postInvalidate lets
     * this be called from any thread.
     */
    public void setStartX(int startX) {
        this.startX = startX;
        postInvalidate();
    }

    /**
     * Gives callers the same tab width that is used for drawing.
     */
    public int getSingleWidth() {
        return singleWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line is drawn on the bottom edge, so its round stroke straddles that edge.
        lineY = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        // Centres the line in the tab: with singleWidth 246, a 90 px line and 48 px padding, x =
        // startX + 78 + 48.
        int x = startX + (singleWidth - lineLength)/2 + sidePadding;
        canvas.drawLine(x, lineY, lineLength + x, lineY, paint);
    }
}
