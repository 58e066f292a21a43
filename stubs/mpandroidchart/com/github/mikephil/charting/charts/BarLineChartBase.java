// Stand-in for MPAndroidChart's BarLineChartBase
// (com.github.mikephil.charting.charts): a chart view over x indices and y values. Each draw
// computes the value range, maps values to the content area, and paints grid, border, data,
// limit lines, labels and values into a bitmap that is then drawn on the view's canvas.
// Subclasses draw the data; the hooks and protected fields are the ones they use.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.a.ChartData;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.e;
import com.github.mikephil.charting.utils.h;
import com.github.mikephil.charting.utils.j;
import com.github.mikephil.charting.utils.k;

import java.util.Arrays;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    /**
     * Border sides (obfuscated BorderPosition). Subclasses also see the fill formatter
     * (utils.a_2) under this simple name, so the type is that formatter too: each side fills a
     * line's area toward itself (bottom: chart minimum, top: chart maximum, left/right: zero).
     */
    public interface a_2 extends com.github.mikephil.charting.utils.a_2 {
        a_2 LEFT = (set, data, chartMaxY, chartMinY) -> 0f;
        a_2 RIGHT = (set, data, chartMaxY, chartMinY) -> 0f;
        a_2 TOP = (set, data, chartMaxY, chartMinY) -> chartMaxY;
        a_2 BOTTOM = (set, data, chartMaxY, chartMinY) -> chartMinY;
    }

    public static final int PAINT_GRID = 3;
    public static final int PAINT_GRID_BACKGROUND = 4;
    public static final int PAINT_HIGHLIGHT = 6;
    public static final int PAINT_RENDER = 7;
    public static final int PAINT_VALUES = 8;

    protected T mData;
    protected Transformer mTrans;
    protected j mXLabels;
    protected k mYLabels;

    protected Paint mRenderPaint;
    protected Paint mXLabelPaint;
    protected Paint mYLabelPaint;
    protected Paint mValuePaint;
    protected Paint mHighlightPaint;
    protected Paint mGridPaint;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mLimitLinePaint;
    protected Paint mInfoPaint;
    protected Paint mDrawPaint;

    protected Bitmap mDrawBitmap;
    protected Canvas mDrawCanvas;
    protected RectF mContentRect = new RectF();

    protected float mOffsetLeft;
    protected float mOffsetTop;
    protected float mOffsetRight;
    protected float mOffsetBottom;

    protected float mXChartMin;
    protected float mDeltaX = 1f;
    protected float mYChartMin;
    protected float mYChartMax;
    protected float mDeltaY = 1f;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    protected Highlight[] mIndicesToHightlight = new Highlight[0];

    protected boolean mStartAtZero = true;
    protected boolean mDrawYValues = true;
    protected boolean mDrawXLabels = true;
    protected boolean mDrawYLabels = true;
    protected boolean mDrawHorizontalGrid = true;
    protected boolean mDrawVerticalGrid = true;
    protected boolean mDrawGridBackground = true;
    /**
     * mDrawLegend and mDescription are only stored; nothing here draws a legend or a description,
     * while MPAndroidChart draws both by default.
     */
    protected boolean mDrawLegend = true;
    /**
     * These gesture flags are only stored: this stub has no touch handling or zoomed viewport,
     * whereas MPAndroidChart's BarLineChartBase drags, scales, double-tap zooms and highlights
     * through its touch listener.
     */
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mHighlightEnabled = true;
    protected String mDescription = "";
    protected String mNoDataText = "No chart data available.";
    protected List<a_2> mBorderPositions = Arrays.asList(a_2.BOTTOM, a_2.LEFT);

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected void init() {
        mTrans = new Transformer();
        mXLabels = new j();
        mYLabels = new k();
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mXLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mYLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(dp(9f));
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
        mGridPaint = new Paint();
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(1f));
        mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12f));
        mDrawPaint = new Paint(Paint.DITHER_FLAG);
    }

    // ---- data ----

    public void setData(T data) {
        mData = data;
        if (data != null) {
            calcMinMax(false);
        }
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Value range of the data: x from 0 over the x labels, y from the series (from 0 if set). */
    protected void calcMinMax(boolean fixedScale) {
        float yMin = mData.d();
        float yMax = mData.e();
        if (mStartAtZero) {
            yMin = Math.min(0f, yMin);
            yMax = Math.max(0f, yMax);
        }
        for (e line : mData.getLimitLines()) {
            yMax = Math.max(yMax, line.getLimit());
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        mYChartMin = yMin;
        mYChartMax = yMax;
        mDeltaY = yMax - yMin;
        mXChartMin = 0f;
        mDeltaX = Math.max(0, mData.getXValCount() - 1);
    }

    protected void calculateOffsets() {
        mXLabelPaint.setTextSize(dp(mXLabels.getTextSize()));
        mXLabelPaint.setColor(mXLabels.getTextColor());
        mYLabelPaint.setTextSize(dp(mYLabels.getTextSize()));
        mYLabelPaint.setColor(mYLabels.getTextColor());
        float pad = dp(6f);
        mOffsetLeft = pad;
        mOffsetRight = pad;
        mOffsetTop = pad + (mDrawYValues ? mValuePaint.getTextSize() : 0);
        mOffsetBottom = pad;
        if (mDrawXLabels) {
            float labels = mXLabelPaint.getTextSize() * 1.5f;
            if (mXLabels.getPosition() == j.a_2.BOTTOM) {
                mOffsetBottom += labels;
            } else {
                mOffsetTop += labels;
            }
        }
        if (mDrawYLabels) {
            mOffsetLeft += h.a(mYLabelPaint, format(mYChartMax)) + pad;
        }
        mContentRect.set(mOffsetLeft, mOffsetTop, getWidth() - mOffsetRight, getHeight() - mOffsetBottom);
        mTrans.prepare(mContentRect, mXChartMin, mDeltaX, mYChartMin, mDeltaY);
    }

    protected String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    // ---- drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mDrawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mDrawCanvas = new Canvas(mDrawBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.h() == 0) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        if (mDrawBitmap == null || mDrawBitmap.getWidth() != getWidth() || mDrawBitmap.getHeight() != getHeight()) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        mDrawBitmap.eraseColor(Color.TRANSPARENT);
        calcMinMax(false);
        calculateOffsets();
        if (mDrawGridBackground) {
            mDrawCanvas.drawRect(mContentRect, mGridBackgroundPaint);
        }
        drawHorizontalGrid();
        drawVerticalGrid();
        drawBorder();
        drawData();
        drawLimitLines();
        drawAdditional();
        drawHighlights();
        if (mDrawXLabels) {
            float fixedY = mXLabels.getPosition() == j.a_2.BOTTOM
                    ? mContentRect.bottom + mXLabelPaint.getTextSize() * 1.3f
                    : mContentRect.top - mXLabelPaint.getTextSize() * 0.5f;
            drawXLabels(fixedY);
        }
        drawYLabels();
        drawValues();
        canvas.drawBitmap(mDrawBitmap, 0, 0, mDrawPaint);
    }

    /** The series themselves. */
    protected abstract void drawData();

    protected void drawValues() {
    }

    protected void drawAdditional() {
    }

    /**
     * Left empty, and mIndicesToHightlight is never filled, so no highlight is ever drawn;
     * MPAndroidChart's charts draw highlight lines for values chosen by touch or by
     * highlightValues.
     */
    protected void drawHighlights() {
    }

    protected void drawHorizontalGrid() {
        if (!mDrawHorizontalGrid) {
            return;
        }
        // Always four equal steps from mYChartMin to mYChartMax, unlike MPAndroidChart, which
        // spaces grid lines and y labels at rounded intervals derived from the y-label count.
        int lines = 4;
        for (int i = 0; i <= lines; i++) {
            float[] pts = {0, mYChartMin + mDeltaY * i / lines};
            mTrans.a(pts);
            mDrawCanvas.drawLine(mContentRect.left, pts[1], mContentRect.right, pts[1], mGridPaint);
        }
    }

    protected void drawVerticalGrid() {
        if (!mDrawVerticalGrid) {
            return;
        }
        for (int i = 0; i < mData.getXValCount(); i++) {
            float[] pts = {i, 0};
            mTrans.a(pts);
            mDrawCanvas.drawLine(pts[0], mContentRect.top, pts[0], mContentRect.bottom, mGridPaint);
        }
    }

    protected void drawBorder() {
        RectF r = mContentRect;
        for (a_2 side : mBorderPositions) {
            if (side == a_2.LEFT) {
                mDrawCanvas.drawLine(r.left, r.top, r.left, r.bottom, mBorderPaint);
            } else if (side == a_2.RIGHT) {
                mDrawCanvas.drawLine(r.right, r.top, r.right, r.bottom, mBorderPaint);
            } else if (side == a_2.TOP) {
                mDrawCanvas.drawLine(r.left, r.top, r.right, r.top, mBorderPaint);
            } else if (side == a_2.BOTTOM) {
                mDrawCanvas.drawLine(r.left, r.bottom, r.right, r.bottom, mBorderPaint);
            }
        }
    }

    protected void drawLimitLines() {
        for (e line : mData.getLimitLines()) {
            float[] pts = {0, line.getLimit()};
            mTrans.a(pts);
            mLimitLinePaint.setColor(line.getLineColor());
            mLimitLinePaint.setStrokeWidth(dp(line.getLineWidth()));
            mLimitLinePaint.setPathEffect(line.getDashPathEffect());
            mDrawCanvas.drawLine(mContentRect.left, pts[1], mContentRect.right, pts[1], mLimitLinePaint);
            if (line.isDrawValueEnabled()) {
                mValuePaint.setTextAlign(line.getLabelPosition() == e.a_2.RIGHT ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = line.getLabelPosition() == e.a_2.RIGHT ? mContentRect.right : mContentRect.left;
                mDrawCanvas.drawText(format(line.getLimit()), x, pts[1] - dp(2f), mValuePaint);
                mValuePaint.setTextAlign(Paint.Align.CENTER);
            }
        }
        mLimitLinePaint.setPathEffect(null);
    }

    /** One label per x index, under (or over) its point. */
    protected void drawXLabels(float fixedY) {
        mXLabelPaint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = mData.getXVals();
        // Every label is drawn, so long label lists can overlap; MPAndroidChart instead skips
        // labels by a modulus derived from label width and the x-label spacing.
        for (int i = 0; i < labels.size(); i++) {
            float[] pos = {mXLabels.d() ? i + 0.5f : i, 0};
            mTrans.a(pos);
            String label = labels.get(i);
            if (mXLabels.h()) {
                float half = h.a(mXLabelPaint, label) / 2f;
                pos[0] = Math.max(pos[0], half);
                pos[0] = Math.min(pos[0], getWidth() - half);
            }
            mDrawCanvas.drawText(label, pos[0], fixedY, mXLabelPaint);
        }
    }

    protected void drawYLabels() {
        if (!mDrawYLabels) {
            return;
        }
        mYLabelPaint.setTextAlign(Paint.Align.RIGHT);
        int lines = 4;
        for (int i = 0; i <= lines; i++) {
            if (i == lines && !mYLabels.isDrawTopYLabelEntryEnabled()) {
                break;
            }
            float value = mYChartMin + mDeltaY * i / lines;
            float[] pts = {0, value};
            mTrans.a(pts);
            mDrawCanvas.drawText(format(value), mContentRect.left - dp(3f), pts[1], mYLabelPaint);
        }
    }

    protected boolean isOffContentRight(float x) {
        return x > mContentRect.right;
    }

    protected boolean isOffContentLeft(float x) {
        return x < mContentRect.left;
    }

    protected boolean isOffContentTop(float y) {
        return y < mContentRect.top;
    }

    protected boolean isOffContentBottom(float y) {
        return y > mContentRect.bottom;
    }

    // ---- settings ----

    public void setPaint(Paint p, int which) {
        switch (which) {
            case PAINT_GRID:
                mGridPaint = p;
                break;
            case PAINT_GRID_BACKGROUND:
                mGridBackgroundPaint = p;
                break;
            case PAINT_HIGHLIGHT:
                mHighlightPaint = p;
                break;
            case PAINT_RENDER:
                mRenderPaint = p;
                break;
            case PAINT_VALUES:
                mValuePaint = p;
                break;
        }
    }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_GRID:
                return mGridPaint;
            case PAINT_GRID_BACKGROUND:
                return mGridBackgroundPaint;
            case PAINT_HIGHLIGHT:
                return mHighlightPaint;
            case PAINT_RENDER:
                return mRenderPaint;
            case PAINT_VALUES:
                return mValuePaint;
        }
        return null;
    }

    public j getXLabels() {
        return mXLabels;
    }

    public k getYLabels() {
        return mYLabels;
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    public void setDrawXLabels(boolean enabled) {
        mDrawXLabels = enabled;
    }

    public void setDrawYLabels(boolean enabled) {
        mDrawYLabels = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        mDrawHorizontalGrid = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        mDrawVerticalGrid = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawLegend(boolean enabled) {
        mDrawLegend = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setBorderPositions(a_2[] positions) {
        mBorderPositions = Arrays.asList(positions);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setBorderWidthPx(int width) {
        mBorderPaint.setStrokeWidth(width);
    }
}
