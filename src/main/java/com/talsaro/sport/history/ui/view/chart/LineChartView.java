/*
 * Draws a line chart on top of BarLineChartBase, and adds milestone markers, per-segment speed
 * bars and a drag shadow. onDraw first lets the base class render into mDrawBitmap, then adds the
 * shadow and marker, then copies the bitmap to the screen canvas. drawData and drawHorizontalGrid
 * both work out a local y multiplier from the k() values of the first two data sets, so milestone
 * bars and unfilled lines share one scale. Milestone segments need setLenAdditional and setAllTime
 * first, because each bar height is 1000 divided by the segment's offset span times allTime. The
 * shadow position comes from setTouchx, and each draw reports it as a fraction of the content
 * width to the drag listener.
 */
package com.talsaro.sport.history.ui.view.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.m;
import com.github.mikephil.charting.a.n;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.a_2;
import com.github.mikephil.charting.utils.h;
import com.talsaro.sport.R;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.map.line.LineObject;
import com.talsaro.sport.history.ui.view.outer.LineChartDragListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChartView extends BarLineChartBase<m> {

    /**
     * White fill paint for the inner dot of each data circle; init creates it, and setPaint with
     * key 10 replaces it.
     */
    protected Paint mCirclePaintInner;
    /**
     * width of the highlight line
     */
    protected float mHighlightWidth = 3;
    /***
     * the formatter used to determine the position of the fill line
     */
    private a_2 mFillFormatter;


    /**
     * Gradient stroke paint, created once by getGradientPaint and shared by the milestone bars and
     * the unfilled cubic lines.
     */
    private Paint gradient = null;

    /**
     * Decoded in onCreate; drawHorizontalGrid uses it for milestone icons and drawShadow uses the
     * current-position marker.
     */
    private Bitmap bmpMilestone = null;
    private Bitmap bmpCurrent = null;
    /**
     * Total time used as the divisor in the segment speed formula; with the default 0 the division
     * gives infinity.
     */
    private int allTime = 0;
    private String xMin = "", xMax = "";

    /**
     * Gradient stops, bottom to top: red at the low end, yellow halfway, green at the top.
     */
    private int colorRed = 0xFFFF0000;
    private int colorYellow = 0xFFFFFF00;
    private int colorGreen = 0xFF00FF00;

    /**
     * Extra factor applied to the ratio of the two data sets' k() values; for k() values 40 and
     * 100 the multiplier is 100 / 40 * 0.9 = 2.25.
     */
    private float bili = 0.9f;

    /**
     * When false, drawShadow only pins the marker at the left edge; when true it shades up to
     * touchx and reports progress.
     */
    private boolean drawShadow = false;
    private float touchx = 0;
    private boolean touchable = true;
    /**
     * One density-independent pixel in screen pixels, e.g. 2 on a density-2 display, used to nudge
     * the left-edge marker.
     */
    float m1Dx = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    /**
     * Milestones whose offsets are fractions of the content width; they feed the dashed lines,
     * icons, labels and speed bars.
     */
    private List<LineObject> lenAdditional = null;

    public LineChartView(Context context) {
        super(context);
        onCreate();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    /**
     * Loads both bitmaps in every constructor, after super has returned.
     */
    private void onCreate() {
        bmpMilestone = BitmapFactory.decodeResource(getResources(), R.drawable.point_milestone);
        bmpCurrent = BitmapFactory.decodeResource(getResources(), R.drawable.point_current_diagram);
    }

    @Override
    protected void init() {
        super.init();
        mFillFormatter = new DefaultFillFormatter();
        this.mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mCirclePaintInner.setStyle(Paint.Style.FILL);
        this.mCirclePaintInner.setColor(Color.WHITE);
        // create the highlighting paint
        this.mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mHighlightPaint.setStyle(Paint.Style.STROKE);
        this.mHighlightPaint.setStrokeWidth(2f);
        this.mHighlightPaint.setColor(Color.rgb(255, 187, 115));
    }

    @Override
    protected void calcMinMax(boolean fixedScale) {
        super.calcMinMax(fixedScale);

        // avoid a zero x-range when there are values
        if (mDeltaX == 0 && mData.h() > 0) mDeltaX = 1;
    }

    public void setXMinValue(String str) {
        xMin = str;
    }

    public void setXMaxValue(String str) {
        xMax = str;
    }

    public void setAllTime(int time) {
        allTime = time;
    }

    /**
     * Draws only two labels, xMin at the left edge and xMax right-aligned at the view edge,
     * instead of one per entry.
     */
    @Override
    protected void drawXLabels(float fixedY) {

        float[] pos = new float[]{0, 0};
        pos[0] = 0;

        if (mXLabels.d()) {
            pos[0] += 0.5f;
        }

        // Both labels are skipped when the left anchor falls outside the content offsets.
        mTrans.a(pos);
        mXLabelPaint.setColor(Color.WHITE);
        if (pos[0] < mOffsetLeft || pos[0] > getWidth() - mOffsetRight)
            return;
        String label = xMin;
        if (mXLabels.h()) {

            // adjust the position
            float labelwidth = h.a(mXLabelPaint, label);
            pos[0] += labelwidth / 2.f;
        }

        mDrawCanvas.drawText(label, pos[0], fixedY, mXLabelPaint);

        label = xMax;

        // Right-aligns xMax by subtracting its measured width from the full view width.
        pos[0] = getWidth() - h.a(mXLabelPaint, label);

        mDrawCanvas.drawText(label, pos[0], fixedY, mXLabelPaint);


    }

    @Override
    protected void drawHighlights() {
        // Each highlight becomes a vertical line from mYChartMax to mYChartMin at the highlighted
        // x.
        for (int i = 0; i < mIndicesToHightlight.length; i++) {

            n set = mData.a(mIndicesToHightlight[i].a());
            if (set == null) continue;
            mHighlightPaint.setColor(set.f());

            float x = mIndicesToHightlight[i].b();

            // Skips highlights past mDeltaX * mPhaseX, so during an x animation only the part
            // already shown gets highlighted.
            if (x > mDeltaX * mPhaseX)
                continue;

            float[] pts = new float[4];
            pts[0] = x;
            pts[1] = mYChartMax;
            pts[2] = x;
            pts[3] = mYChartMin;

            mTrans.a(pts);
            mDrawCanvas.drawLines(pts, mHighlightPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws into mDrawBitmap first, so the shadow and marker added here sit on
        // top of the chart.
        super.onDraw(canvas);
        mContentRect.left = 1;
        mDrawCanvas.clipRect(mContentRect);
        try {
            // Any drawing error is caught and printed, so a bad bitmap or paint does not break the
            // view's draw pass.
            drawShadow();
            canvas.drawBitmap(mDrawBitmap, 0, 0, mDrawPaint);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawHorizontalGrid() {
        super.drawHorizontalGrid();
        ArrayList<n> dataSets = mData.j();
        // Same multiplier rule as drawData; the two must stay in step or the speed bars and the
        // unfilled lines would use different scales.
        float bili = 1f;
        if (dataSets.size() >= 2) {
            float a = Math.max(dataSets.get(0).k(), dataSets.get(1).k());
            float b = Math.min(dataSets.get(0).k(), dataSets.get(1).k());
            if (b == 0) bili = 1;
            else bili = a / b * this.bili;
            // The ratio falls back to 1 when a set whose u() is true does not have the strictly
            // larger k().
            if (dataSets.get(0).u() && !(dataSets.get(0).k() > dataSets.get(1).k()))
                bili = 1f;
            if (dataSets.get(1).u() && !(dataSets.get(1).k() > dataSets.get(0).k()))
                bili = 1f;
        }

        if (lenAdditional != null && lenAdditional.size() > 0) {
            mRenderPaint.setStrokeWidth(1);
            // Each milestone takes four slots (x1, y1, x2, y2); gline has one fewer entry, one per
            // segment between milestones.
            float lines[] = new float[lenAdditional.size() * 4];
            float gline[] = new float[(lenAdditional.size() - 1) * 4];
            mRenderPaint.setColor(Color.WHITE);
            mRenderPaint.setTextAlign(Paint.Align.CENTER);
            float gLinepreX = 0, gLineOffset = 0;
            // With more than 10 milestones only every second one is visited, so the unvisited
            // slots in lines and gline stay zero.
            for (int i = 0; i < lenAdditional.size(); i += lenAdditional.size() > 10 ? 2 : 1) {

                // Offset is a fraction of the content width; e.g. 0.25 of a 400 px content area
                // puts the line at x = 100.
                float pos = (getWidth() - mOffsetLeft - mOffsetRight) * lenAdditional.get(i).getOffset();
                lines[i * 4] = pos;
                lines[i * 4 + 1] = getHeight();
                lines[i * 4 + 2] = pos;
                if (i != 0) {
                    try {
                        mDrawCanvas.drawBitmap(bmpMilestone, pos - bmpMilestone.getWidth() / 2, bmpMilestone.getHeight(), mRenderPaint);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The dashed line runs from the view bottom up to just under the milestone
                    // icon, which is drawn one icon-height from the top.
                    lines[i * 4 + 3] = bmpMilestone.getHeight() * 2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                    float labelY = bmpMilestone.getHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    mDrawCanvas.drawText(lenAdditional.get(i).getLabel(), pos, labelY, mRenderPaint);
                } else
                    lines[i * 4 + 3] = pos;

                if (i != 0) {
                    // The segment value is 1000 / (offset span * allTime) times the multiplier;
                    // e.g. offsets 0.2 and 0.3 with allTime 1000 give 10. Only the y of the result
                    // of mTrans.a is used.
                    float pt[] = new float[]{i - 1, 1000f / ((lenAdditional.get(i).getOffset() - gLineOffset) * allTime) * bili};
                    mTrans.a(pt);
                    // The bar runs from the previously visited milestone's x to this one, at the
                    // segment's height.
                    gline[(i - 1) * 4] = gLinepreX;
                    gline[(i - 1) * 4 + 1] = pt[1];
                    gline[(i - 1) * 4 + 2] = pos;
                    gline[(i - 1) * 4 + 3] = pt[1];
                }

                // Remembers this milestone, so the next visited one measures its span from here
                // even when step 2 skips one between them.
                gLineOffset = lenAdditional.get(i).getOffset();
                gLinepreX = pos;
            }

            // Finds the bars with the largest and smallest y in gline, ignoring zero slots left by
            // skipped milestones.
            float maxy = 0, miny = Integer.MAX_VALUE;
            int index1 = 0, index2 = 0;
            for (int i = 0; i < gline.length; i += 4) {
                if (maxy < gline[i + 1] && gline[i + 1] != 0) {
                    maxy = gline[i + 1];
                    index1 = i;
                }

                if (miny > gline[i + 1] && gline[i + 1] != 0) {
                    miny = gline[i + 1];
                    index2 = i;
                }
            }


            mRenderPaint.setColor(Color.GRAY);
            // Dashed grey for the milestone lines; the path effect is cleared right after so later
            // drawing stays solid.
            mRenderPaint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 1));
            mDrawCanvas.drawLines(lines, mRenderPaint);
            mRenderPaint.setPathEffect(null);

            getGradientPaint();
            gradient.setStrokeWidth(1);
            mDrawCanvas.drawLines(gline, gradient);
            mRenderPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getResources().getDisplayMetrics()));


            // Labels the two extreme bars with a string resource plus the pace for that segment,
            // centred over the bar; any index or format failure is only printed.
            try {
                // index1 / 4 is the segment number, so the segment runs from milestone index1/4 + 1 - step
                // to index1/4 + 1; this is the same value as the gline y but without bili.
                int step = lenAdditional.size() > 10 ? 2 : 1;
                // Same speed as the bar value but without the multiplier, so the pace shown is the
                // raw segment speed.
                float speed = 1000f / ((lenAdditional.get(index1 / 4 + 1).getOffset() - lenAdditional.get(index1 / 4 + 1 - step).getOffset()) * allTime);
                String formatSpeed1 = RunFormatUtils.formatPaceFromSpeed(speed);
                float speed2 = 1000f / ((lenAdditional.get(index2 / 4 + 1).getOffset() - lenAdditional.get(index2 / 4 + 1 - step).getOffset()) * allTime);
                String formatSpeed2 = RunFormatUtils.formatPaceFromSpeed(speed2);
                mDrawCanvas.drawText(getContext().getString(R.string.string_20000080) + formatSpeed1, (gline[index1] + gline[index1 + 2]) / 2, maxy, mRenderPaint);
                mDrawCanvas.drawText(getContext().getString(R.string.string_20000081) + formatSpeed2, (gline[index2] + gline[index2 + 2]) / 2, miny, mRenderPaint);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void drawData() {
        // Multiplier example: k() values 40 and 100 give 2.25. It stays 1 when there are fewer
        // than two sets or the smaller value is 0.
        ArrayList<n> dataSets = mData.j();
        float bili = 1f;
        if (dataSets.size() >= 2) {
            float a = Math.max(dataSets.get(0).k(), dataSets.get(1).k());
            float b = Math.min(dataSets.get(0).k(), dataSets.get(1).k());
            if (b == 0) bili = 1;
            else bili = a / b * this.bili;
            if (dataSets.get(0).u() && !(dataSets.get(0).k() > dataSets.get(1).k()))
                bili = 1f;
            if (dataSets.get(1).u() && !(dataSets.get(1).k() > dataSets.get(0).k()))
                bili = 1f;
        }

        // Sets with no entries are skipped; each set's stroke width and path effect are set before
        // its branch.
        for (int i = 0; i < mData.c(); i++) {

            final n dataSet = dataSets.get(i);
            ArrayList<l> entries = dataSet.h();

            if (entries.size() < 1)
                continue;

            mRenderPaint.setStrokeWidth(dataSet.t());
            mRenderPaint.setPathEffect(dataSet.d());

            // if drawing cubic lines is enabled
            if (dataSet.q()) {

                mRenderPaint.setColor(dataSet.o());

                float intensity = dataSet.b();
                Path spline = new Path();

                // Copies entries into mutable points so each one can carry its own control-point
                // offsets.
                ArrayList<CPoint> points = new ArrayList<CPoint>();

                for (l e : entries) {
                    points.add(new CPoint(e.f(), (e.a())));
                }

                if (points.size() > 1) {

                    // Stops at size * mPhaseX, so an x animation draws the curve only partway.
                    for (int j = 0; j < points.size() * mPhaseX; j++) {

                        CPoint point = points.get(j);

                        // Control offsets are one-sided at the two ends and central in between,
                        // scaled by intensity; e.g. with intensity 0.2, neighbours at x 0 and 2
                        // give dx 0.4.
                        if (j == 0) {
                            CPoint next = points.get(j + 1);
                            point.dx = ((next.x - point.x) * intensity);
                            point.dy = ((next.y - point.y) * intensity);
                        } else if (j == points.size() - 1) {
                            CPoint prev = points.get(j - 1);
                            point.dx = ((point.x - prev.x) * intensity);
                            point.dy = ((point.y - prev.y) * intensity);
                        } else {
                            CPoint next = points.get(j + 1);
                            CPoint prev = points.get(j - 1);
                            point.dx = ((next.x - prev.x) * intensity);
                            point.dy = ((next.y - prev.y) * intensity);
                        }

                        // Sets whose u() is false get their y values scaled by the multiplier;
                        // sets whose u() is true keep raw y values.
                        if (j == 0) {
                            if (dataSet.u())
                                spline.moveTo(point.x, point.y * mPhaseY);
                            else
                                spline.moveTo(point.x, point.y * mPhaseY * bili);
                        } else {
                            CPoint prev = points.get(j - 1);
                            if (dataSet.u())
                                spline.cubicTo(prev.x + prev.dx, (prev.y + prev.dy)
                                                * mPhaseY, point.x - point.dx,
                                        (point.y - point.dy) * mPhaseY, point.x, point.y * mPhaseY);
                            else
                                spline.cubicTo(prev.x + prev.dx, (prev.y + prev.dy)
                                                * mPhaseY * bili, point.x - point.dx,
                                        (point.y - point.dy) * mPhaseY * bili, point.x, point.y * mPhaseY * bili);
                        }

                    }
                }

                // For sets whose u() is true the curve is closed down to the fill line and back to
                // x 0, then painted as a filled area.
                if (dataSet.u()) {
                    final float fillMin = mFillFormatter.getFillLinePosition(dataSet, mData, mYChartMax,
                            mYChartMin);

                    spline.lineTo((entries.size() - 1) * mPhaseX, fillMin);
                    spline.lineTo(0, fillMin);
                    spline.close();

                    mRenderPaint.setStyle(Paint.Style.FILL);
                } else {
                    mRenderPaint.setStyle(Paint.Style.STROKE);
                }

                mTrans.a(spline);
                if (dataSet.u())
                    mDrawCanvas.drawPath(spline, mRenderPaint);
                else {
                    // Unfilled curves are stroked with the shared gradient instead of the set
                    // colour, at the set's line width.
                    getGradientPaint();
                    gradient.setStrokeWidth(dataSet.t());
                    mDrawCanvas.drawPath(spline, gradient);
                }

            } else { // draw normal (straight) lines

                mRenderPaint.setStyle(Paint.Style.STROKE);

                Path line = null;

                // With n() null or of size above 1, each segment is drawn separately so it can
                // take its own colour d(j / 2); otherwise one path in a single colour.
                if (dataSet.n() == null || dataSet.n().size() > 1) {
                    // vals holds x, y pairs, so j moves in steps of 2 and segment j runs from pair
                    // j to pair j + 2.
                    float[] vals = mTrans.a(entries, mPhaseY);

                    for (int j = 0; j < (vals.length - 2) * mPhaseX && !isOffContentRight(vals[j]); j += 2) {

                        // make sure the lines don't do strange things outside bounds
                        if (j != 0 && (isOffContentLeft(vals[j - 1])
                                && isOffContentTop(vals[j + 1])
                                && isOffContentBottom(vals[j + 1])))
                            continue;
                        mRenderPaint.setColor(dataSet.d(j / 2));
                        mDrawCanvas.drawLine(vals[j], vals[j + 1], vals[j + 2],
                                vals[j + 3], mRenderPaint);

                    }
                } else {
                    mRenderPaint.setColor(dataSet.o());
                    line = generateLinePath(entries);
                    mTrans.a(line);
                    mDrawCanvas.drawPath(line, mRenderPaint);
                }

                mRenderPaint.setPathEffect(null);

                // The fill is drawn after the line with the set's fill colour and alpha; the alpha
                // is then reset to 255 for later drawing.
                if (dataSet.u() && entries.size() > 0) {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(dataSet.r());
                    mRenderPaint.setAlpha(dataSet.s());


                    final float fillMin = mFillFormatter.getFillLinePosition(dataSet, mData, mYChartMax,
                            mYChartMin);

                    Path filled = generateFilledPath(entries, fillMin);
                    mTrans.a(filled);

                    mDrawCanvas.drawPath(filled, mRenderPaint);
                    mRenderPaint.setAlpha(255);
                }
            }
            mRenderPaint.setPathEffect(null);
        }
    }


    private LineChartDragListener dragListener;


    /**
     * Sets the drag listener for the chart
     *
     * @param dragListener
     */
    public void setDragListener(LineChartDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setTouchx(float touchx) {
        this.touchx = touchx;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    public boolean isDrawShadow() {
        return drawShadow;
    }

    /**
     * Exits at once when touch is disabled. Without the shadow flag, the marker is drawn at the
     * left edge and nothing is reported.
     */
    private void drawShadow() {
        if (!touchable) return;
        try {
            if (!drawShadow) {
                mRenderPaint.setColor(getResources().getColor(R.color.nokia_theme));
                mDrawCanvas.drawLine((bmpCurrent.getWidth() / 2 - m1Dx), mYChartMin + bmpCurrent.getHeight(), bmpCurrent.getWidth() / 2 - m1Dx, getHeight(), mRenderPaint);
                mDrawCanvas.drawBitmap(bmpCurrent, -m1Dx, bmpCurrent.getHeight() / 2, mRenderPaint);
                return;
            }
            // Clamps touchx so the marker stays inside the view; e.g. with a 40 px marker, a
            // touchx of 30 is moved to 20.
            if (touchx > (getWidth() - bmpCurrent.getWidth() / 2))
                touchx = getWidth() - bmpCurrent.getWidth() / 2;
            if (touchx <= bmpCurrent.getWidth())
                touchx = bmpCurrent.getWidth() / 2;


            RectF rect = new RectF();
            rect.left = 0;
            rect.bottom = getHeight();
            rect.top = mYChartMin;
            rect.right = touchx;
            mRenderPaint.setStyle(Paint.Style.FILL);
            int alpha = 115;
            // Alpha 115 gives the hex string 73, so the shading colour is #73000000, a see-through
            // black.
            String hexString = Integer.toHexString(alpha);
            mRenderPaint.setColor(Color.parseColor("#" + hexString + "000000"));
            mDrawCanvas.drawRect(rect, mRenderPaint);
            mRenderPaint.setColor(getResources().getColor(R.color.nokia_theme));
            mDrawCanvas.drawLine(touchx, mYChartMin + bmpCurrent.getHeight(), touchx, getHeight(), mRenderPaint);
            mDrawCanvas.drawBitmap(bmpCurrent, touchx - bmpCurrent.getWidth() / 2, bmpCurrent.getHeight() / 2, mRenderPaint);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reports the touch position as a fraction of the content width, e.g. (220 - 20) / (420 -
        // 20 - 0) = 0.5, even if drawing failed above.
        if (dragListener != null)
            dragListener.onProgress((touchx - mOffsetLeft) / (getWidth() - mOffsetLeft - mOffsetRight));
    }

    /**
     * Builds the paint only once; the shader keeps the view height from the first call, running
     * from 4/5 of the height (red) up to the top (green).
     */
    private void getGradientPaint() {
        if (gradient == null) {
            gradient = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            gradient.setStyle(Paint.Style.STROKE);

            int[] colors = {colorRed, colorYellow, colorGreen};
            float[] positions = {0, 0.5f, 1};

            LinearGradient shader = new LinearGradient(0, getHeight() * 4 / 5, 0, 0, colors, positions, Shader.TileMode.CLAMP);
            gradient.setShader(shader);
        }
    }

    /**
     * Traces entries up to size * mPhaseX, then drops to fillMin at the last shown entry and back
     * to the first x to close the area.
     */
    private Path generateFilledPath(ArrayList<l> entries, float fillMin) {
        Path filled = new Path();
        filled.moveTo(entries.get(0).f(), entries.get(0).a() * mPhaseY);

        // create a new path
        for (int x = 1; x < entries.size() * mPhaseX; x++) {
            l e = entries.get(x);
            filled.lineTo(e.f(), e.a() * mPhaseY);
        }

        // close up
        filled.lineTo(entries.get((int) ((entries.size() - 1) * mPhaseX)).f(), fillMin);
        filled.lineTo(entries.get(0).f(), fillMin);
        filled.close();

        return filled;
    }

    /**
     * Same open polyline as generateFilledPath but without closing it; it needs at least one
     * entry.
     */
    private Path generateLinePath(ArrayList<l> entries) {
        Path filled = new Path();
        filled.moveTo(entries.get(0).f(), entries.get(0).a() * mPhaseY);

        // create a new path
        for (int x = 1; x < entries.size() * mPhaseX; x++) {
            l e = entries.get(x);
            filled.lineTo(e.f(), e.a() * mPhaseY);
        }
        return filled;
    }

    @Override
    protected void drawValues() {
        if (!mDrawYValues) return;

        ArrayList<n> dataSets = mData.j();

        for (int i = 0; i < mData.c(); i++) {

            final n dataSet = dataSets.get(i);
            ArrayList<l> entries = dataSet.h();

            float[] positions = mTrans.a(entries, mPhaseY);

            // Raises the value labels above their point by dataSet.c() * 1.75; e.g. 4 gives 7,
            // halved to 3 when e() is false.
            int valOffset = (int) (dataSet.c() * 1.75f);

            if (!dataSet.e())
                valOffset = valOffset / 2;
            float maxv = 0, minv = Integer.MAX_VALUE;
            int maxindex = 0, minindex = 0;
            ArrayList<l> temp = dataSet.h();
            // Searches only from the second entry to the fourth from last, so sets with fewer than
            // four entries leave both indexes at 0 and get no labels.
            for (int j = 1; j < temp.size() - 2; j++) {
                l e = temp.get(j);

                // Because of <= and >=, the last of several equal values wins.
                if (e.a() <= minv) {
                    minv = e.a();
                    minindex = j;
                }
                if (e.a() >= maxv) {
                    maxv = e.a();
                    maxindex = j;
                }
            }
            mValuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getResources().getDisplayMetrics()));
            // Only sets whose u() is true get min and max labels, rounded to whole numbers with an
            // "m" suffix; a found value of 0 is not labelled.
            if (dataSet.u()) {
                mValuePaint.setColor(getResources().getColor(R.color.nokia_theme));
                DecimalFormat df = new RoundingDecimalFormat("#0");
                if (minindex == 0 || minv == 0) {
                } else
                    mDrawCanvas.drawText(df.format(minv) + "m", positions[minindex * 2], positions[minindex * 2 + 1] - valOffset, mValuePaint);

                if (maxindex == 0 || maxv == 0) {
                } else
                    mDrawCanvas.drawText(df.format(maxv) + "m", positions[maxindex * 2], positions[maxindex * 2 + 1] - valOffset, mValuePaint);
            }
        }
    }

    public void setLenAdditional(List<LineObject> lenAdditional) {
        this.lenAdditional = lenAdditional;
    }

    /**
     * Draws the circles of the data sets that have circles enabled.
     */
    @Override
    protected void drawAdditional() {
        mRenderPaint.setStyle(Paint.Style.FILL);
        ArrayList<n> dataSets = mData.j();
        for (int i = 0; i < mData.c(); i++) {
            final n dataSet = dataSets.get(i);

            // only draw circles, if enabled
            if (!dataSet.e())
                continue;

            ArrayList<l> entries = dataSet.h();

            // positions holds x, y pairs for every entry, so j moves in steps of 2.
            float[] positions = mTrans.a(entries, mPhaseY);

            for (int j = 0; j < positions.length * mPhaseX; j += 2) {

                mRenderPaint.setColor(dataSet.e(j / 2));

                // The loop stops at the first point past the right edge and only skips points off
                // the other edges.
                if (isOffContentRight(positions[j]))
                    break;

                if (isOffContentLeft(positions[j]) || isOffContentTop(positions[j + 1])
                        || isOffContentBottom(positions[j + 1]))
                    continue;

                // Each point gets an outer circle in the set's colour for that index and an inner
                // dot of half that radius in the inner paint.
                mDrawCanvas.drawCircle(
                        positions[j],
                        positions[j + 1],
                        dataSet.c(),
                        mRenderPaint);
                mDrawCanvas.drawCircle(
                        positions[j],
                        positions[j + 1],
                        dataSet.c() / 2f, mCirclePaintInner);
            }
        }
    }

    /**
     * Sets the width of the highlight line.
     *
     * @param width
     */
    public void setHighlightLineWidth(float width) {
        mHighlightWidth = width;
    }

    /**
     * Returns the width of the highlight line.
     *
     * @return
     */
    public float getHighlightLineWidth() {
        return mHighlightWidth;
    }

    @Override
    public void setPaint(Paint p, int which) {
        // Key 10 also replaces the inner circle paint after the base class has handled the call.
        super.setPaint(p, which);
        switch (which) {
            case 10:
                mCirclePaintInner = p;
                break;
        }
    }

    @Override
    public Paint getPaint(int which) {
        // The base class is asked first, so key 10 only returns the inner circle paint when the
        // base returns null for it.
        Paint p = super.getPaint(which);
        if (p != null) return p;
        switch (which) {
            case 10:
                return mCirclePaintInner;
        }
        return null;
    }

    /**
     * Sets a formatter for the fill-line position. Set null to use default formatter.
     *
     * @param formatter
     */
    public void setFillFormatter(a_2 formatter) {
        if (formatter == null) {
            formatter = new DefaultFillFormatter();
        }
        mFillFormatter = formatter;
    }

    /**
     * Default formatter that calculates the position of the filled line.
     */
    private class DefaultFillFormatter implements a_2 {
        @Override
        public float getFillLinePosition(n dataSet, m data,
                                                    float chartMaxY, float chartMinY) {

            float fillMin = 0f;

            // The fill line stays at 0 when mStartAtZero is set, or when dataSet.k() > 0 and
            // dataSet.j() < 0 both hold.
            if ((!(dataSet.k() > 0) || !(dataSet.j() < 0)) && !mStartAtZero) {

                // find the closest limit
                final float max, min;

                // Otherwise it takes 0 or the chart's y bound for each side, then picks the low
                // side when dataSet.j() >= 0 and the high side otherwise.
                if (data.e() > 0.0)
                    max = 0f;
                else
                    max = chartMaxY;

                if (data.d() < 0.0)
                    min = 0f;
                else
                    min = chartMinY;

                if (dataSet.j() >= 0)
                    fillMin = min;
                else
                    fillMin = max;
            }

            return fillMin;
        }
    }

    /**
     * Holds one point and its control offsets dx and dy, which drawData fills in before building
     * the curve.
     */
    private static class CPoint {
        public float x = 0;
        public float y = 0;
        public float dx = 0;
        public float dy = 0;

        public CPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
