// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): one
// bar per x label, its value written above it, the highest bar marked when asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b_2;
import com.github.mikephil.charting.a.c;

import java.util.List;

public class BarChart extends BarLineChartBase<a_2> {
    /** Bars drawn as plain rectangles (draw-rect style). */
    public static final int a = 0;
    /** Bars drawn with rounded tops (draw-rect style). */
    public static final int b = 1;

    private int sportType;
    private int drawRectStyle = a;
    private boolean drawBarShadow;
    private boolean highlightIndicatorEnabled;
    private boolean drawHighlightArrow;
    private boolean threeD;
    private boolean drawValuesForWholeStack = true;
    private boolean drawValueAboveBar = true;
    private boolean drawValuesOnlyWhenNonZero;
    private boolean drawUnitsInChart;
    private boolean showMaxValueCustomUI;
    private float spaceMaxPer;
    private final Paint maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Bars fill slots 0..count of x, each bar centred in its slot. */
    @Override
    protected void calcMinMax(boolean fixedScale) {
        super.calcMinMax(fixedScale);
        mXChartMin = 0f;
        mDeltaX = Math.max(1, mData.getXValCount());
        mYChartMax += mDeltaY * spaceMaxPer;
        mDeltaY = mYChartMax - mYChartMin;
    }

    @Override
    protected void drawData() {
        // Only the first series is drawn, whereas MPAndroidChart's BarChart draws every BarDataSet
        // in the data, grouping their bars.
        b_2 set = mData.a(0);
        if (set == null) {
            return;
        }
        float space = set.getBarSpace();
        int max = indexOfMax(set.h());
        for (int i = 0; i < set.h().size() * mPhaseX; i++) {
            c e = set.h().get(i);
            float[] pts = {e.f() + space / 2f, e.a() * mPhaseY, e.f() + 1 - space / 2f, 0};
            mTrans.a(pts);
            RectF bar = new RectF(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]));
            if (drawBarShadow) {
                mRenderPaint.setColor(Color.argb(40, 0, 0, 0));
                mDrawCanvas.drawRect(bar.left, mContentRect.top, bar.right, mContentRect.bottom, mRenderPaint);
            }
            mRenderPaint.setColor(set.d(i));
            if (drawRectStyle == b) {
                float r = bar.width() / 2f;
                mDrawCanvas.drawRoundRect(bar, r, Math.min(r, bar.height() / 2f), mRenderPaint);
            } else {
                mDrawCanvas.drawRect(bar, mRenderPaint);
            }
            if (showMaxValueCustomUI && i == max && e.a() > 0) {
                maxPaint.setColor(set.f());
                maxPaint.setStyle(Paint.Style.STROKE);
                maxPaint.setStrokeWidth(dp(1.5f));
                mDrawCanvas.drawRect(bar, maxPaint);
            }
        }
    }

    @Override
    protected void drawValues() {
        if (!mDrawYValues) {
            return;
        }
        b_2 set = mData.a(0);
        if (set == null) {
            return;
        }
        List<c> entries = set.h();
        for (int i = 0; i < entries.size(); i++) {
            c e = entries.get(i);
            if (drawValuesOnlyWhenNonZero && e.a() == 0) {
                continue;
            }
            float[] pts = {e.f() + 0.5f, e.a() * mPhaseY};
            mTrans.a(pts);
            float y = drawValueAboveBar ? pts[1] - dp(3f) : pts[1] + mValuePaint.getTextSize();
            mDrawCanvas.drawText(format(e.a()), pts[0], y, mValuePaint);
        }
    }

    private static int indexOfMax(List<c> entries) {
        int index = -1;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).a() > max) {
                max = entries.get(i).a();
                index = i;
            }
        }
        return index;
    }

    public void setsportType(int sportType) {
        this.sportType = sportType;
    }

    public int getSportType() {
        return sportType;
    }

    public void setDrawRectStyle(int style) {
        drawRectStyle = style;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * This flag and the arrow, 3D and whole-stack flags below are only stored, and no drawing here
     * reads them; this stub draws no highlights, while MPAndroidChart's BarChart draws a highlight
     * bar, and with the arrow flag an arrow, for a selected entry.
     */
    public void setHighlightIndicatorEnabled(boolean enabled) {
        highlightIndicatorEnabled = enabled;
    }

    public void setDrawHighlightArrow(boolean enabled) {
        drawHighlightArrow = enabled;
    }

    public void set3DEnabled(boolean enabled) {
        threeD = enabled;
    }

    public void setDrawValuesForWholeStack(boolean enabled) {
        drawValuesForWholeStack = enabled;
    }

    /** setDrawValueAboveBar */
    public void a(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** values are written only for bars above zero */
    public void b(boolean enabled) {
        drawValuesOnlyWhenNonZero = enabled;
    }

    /** Head-room above the highest bar, as a share of the value range. */
    public void setSpaceMaxPer(float percent) {
        spaceMaxPer = percent;
    }

    public void setDrawUnitsInChart(boolean enabled) {
        drawUnitsInChart = enabled;
    }

    public void isShowMaxValueCustomUI(boolean show) {
        showMaxValueCustomUI = show;
    }
}
