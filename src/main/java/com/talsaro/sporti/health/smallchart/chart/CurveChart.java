/*
 * Measures itself from the config, then in onDraw draws Y grid lines with labels, X labels under
 * the slots, and for each series a line, an optional clipped fill and dots. Every position goes
 * through xOf and yOf, which use labelWidth as the left margin and the text size as top and bottom
 * margins, matching onMeasure. yOf reads getHeight, so positions are right only after layout.
 * Edits inside a config show only after invalidate or setConfig.
 */
package com.talsaro.sporti.health.smallchart.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A small curve chart: a Y axis from yMin to yMax in yStep steps, X slots from xMin to xMax with
 * their labels, and per series its history points as dots and its points joined by a line, with an
 * optional fill under the line. Values of a scaled chart are hundredths and are labelled as such.
 */
public class CurveChart extends View {

    /**
     * Null until setConfig. While it is null, measuring falls back to the default and drawing
     * stops early.
     */
    private ChartConfig config;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CurveChart(Context context) {
        this(context, null);
    }

    public CurveChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.parseColor("#FFE5E5E5"));
        axisPaint.setStrokeWidth(density);
        labelPaint.setColor(Color.parseColor("#FF999999"));
        labelPaint.setTextSize(10 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setConfig(ChartConfig config) {
        this.config = config;
        // The measured size depends on the config, so layout must run again, not only a redraw.
        requestLayout();
        invalidate();
    }

    public ChartConfig getConfig() {
        return config;
    }

    private float labelWidth() {
        // Takes the yMax label as the widest and adds half a text size of gap. The result is the
        // plot's left edge for xOf and the grid lines.
        return labelPaint.measureText(label(config.yMax)) + labelPaint.getTextSize() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero step would divide by zero in the row count below.
        if (config == null || config.yStep <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // yMin 0, yMax 100 and step 25 give 4 rows. With yIntervalHeight 40 the height is 160 plus
        // two text sizes, one for the top margin and one for the X labels.
        int rows = Math.max(1, (config.yMax - config.yMin) / config.yStep);
        // One interval per slot, from xMin to xMax inclusive.
        int width = (int) (labelWidth() + config.xIntervalWidth * (config.xMax - config.xMin + 1));
        int height = (int) (config.yIntervalHeight * rows + labelPaint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Pixel x of slot x. */
    public float xOf(float x) {
        // Centres a slot in its interval: with width 40 and xMin 1, slot 3 sits at labelWidth plus
        // 100.
        return labelWidth() + config.xIntervalWidth * (x - config.xMin + 0.5f);
    }

    /** Pixel y of value v. */
    public float yOf(float v) {
        float top = labelPaint.getTextSize();
        float bottom = getHeight() - labelPaint.getTextSize() * 1.5f;
        // A flat range puts every value on the bottom line instead of dividing by zero.
        if (config.yMax == config.yMin) {
            return bottom;
        }
        // Linear from bottom at yMin up to top at yMax. Height 200 and text size 20 give top 20
        // and bottom 170, so with range 0 to 100 the value 50 lands at 95.
        return bottom - (v - config.yMin) * (bottom - top) / (config.yMax - config.yMin);
    }

    private String label(int value) {
        if (config.scaledValues) {
            // Scaled values are hundredths, so 150 shows as 1.5.
            return String.valueOf(value / 100f);
        }
        return String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null) {
            return;
        }
        if (config.yStep > 0) {
            // Lines sit at yMin plus whole steps. If the range isn't a multiple of the step, no
            // line is drawn at yMax itself.
            for (int v = config.yMin; v <= config.yMax; v += config.yStep) {
                float y = yOf(v);
                canvas.drawLine(labelWidth(), y, getWidth(), y, axisPaint);
                // Placing the baseline a third of a text size below the line roughly centres the
                // label on it.
                canvas.drawText(label(v), 0, y + labelPaint.getTextSize() / 3, labelPaint);
            }
        }
        if (config.xLabels != null) {
            // Label i belongs to slot xMin + i, and null entries leave that slot unlabelled.
            for (int i = 0; i < config.xLabels.length; i++) {
                if (config.xLabels[i] != null) {
                    float w = labelPaint.measureText(config.xLabels[i]);
                    canvas.drawText(config.xLabels[i], xOf(config.xMin + i) - w / 2,
                            getHeight() - labelPaint.getTextSize() / 3, labelPaint);
                }
            }
        }
        if (config.series == null) {
            return;
        }
        // The dot radius is 1.5 times the line stroke, which is 3 dp.
        float radius = linePaint.getStrokeWidth() * 1.5f;
        for (CurveSeries series : config.series) {
            // Sorting a copy draws the line left to right without reordering the series' own list.
            List<CurvePoint> points = new ArrayList<>(series.points);
            Collections.sort(points, new Comparator<CurvePoint>() {
                @Override
                public int compare(CurvePoint a, CurvePoint b) {
                    return Float.compare(a.point.x, b.point.x);
                }
            });
            // A line needs two points, so a single point draws no line.
            if (points.size() > 1) {
                Path path = new Path();
                for (int i = 0; i < points.size(); i++) {
                    PointF p = points.get(i).point;
                    if (i == 0) {
                        path.moveTo(xOf(p.x), yOf(p.y));
                    } else {
                        path.lineTo(xOf(p.x), yOf(p.y));
                    }
                }
                if (series.fillDrawable != null) {
                    int left = (int) xOf(points.get(0).point.x);
                    int right = (int) xOf(points.get(points.size() - 1).point.x);
                    // Starts at the baseline and keeps the smallest y, which on screen is the
                    // highest point.
                    float highest = yOf(config.yMin);
                    for (CurvePoint p : points) {
                        highest = Math.min(highest, yOf(p.point.y));
                    }
                    // The line's path, closed down to the yMin baseline at both ends, outlines the
                    // area under the curve.
                    Path fill = new Path(path);
                    fill.lineTo(right, yOf(config.yMin));
                    fill.lineTo(left, yOf(config.yMin));
                    fill.close();
                    canvas.save();
                    canvas.clipPath(fill);
                    // The bounds span only the filled area, from the highest point to the
                    // baseline, so a gradient fits the curve's height.
                    series.fillDrawable.setBounds(left, (int) highest, right, (int) yOf(config.yMin));
                    series.fillDrawable.draw(canvas);
                    canvas.restore();
                }
                // The whole line takes the colour of its leftmost point.
                linePaint.setColor(points.get(0).color);
                canvas.drawPath(path, linePaint);
            }
            // History dots are drawn after the line and fill, so they sit on top. They are drawn
            // even when the series has too few points for a line.
            for (CurvePoint p : series.historyPoints) {
                dotPaint.setColor(p.color);
                canvas.drawCircle(xOf(p.point.x), yOf(p.point.y), radius, dotPaint);
            }
        }
    }

    /**
     * What the chart shows: the axes and the series.
     */
    public static class ChartConfig {
        private String[] xLabels;
        /**
         * Pixels per Y step and per X slot. Both feed onMeasure and the coordinate mapping.
         */
        private int yIntervalHeight;
        private int xIntervalWidth;
        private int xMin;
        private int xMax;
        private int yMin;
        private int yMax;
        private int yStep;
        private boolean scaledValues;
        /**
         * Starts empty, and setting null makes onDraw skip all series.
         */
        private ArrayList<CurveSeries> series = new ArrayList<>();

        public void setXLabels(String[] xLabels) {
            this.xLabels = xLabels;
        }

        public void setYIntervalHeight(int yIntervalHeight) {
            this.yIntervalHeight = yIntervalHeight;
        }

        public void setXIntervalWidth(int xIntervalWidth) {
            this.xIntervalWidth = xIntervalWidth;
        }

        public void setXMin(int xMin) {
            this.xMin = xMin;
        }

        public void setXMax(int xMax) {
            this.xMax = xMax;
        }

        public void setYMin(int yMin) {
            this.yMin = yMin;
        }

        public void setYMax(int yMax) {
            this.yMax = yMax;
        }

        public void setYStep(int yStep) {
            this.yStep = yStep;
        }

        public void setScaledValues(boolean scaledValues) {
            this.scaledValues = scaledValues;
        }

        public void setSeries(ArrayList<CurveSeries> series) {
            this.series = series;
        }
    }

    /**
     * One curve: the points its line joins and the history points drawn as dots.
     */
    public static class CurveSeries {
        /**
         * onDraw sorts a copy of points but draws historyPoints in list order.
         */
        private ArrayList<CurvePoint> points = new ArrayList<>();
        private ArrayList<CurvePoint> historyPoints = new ArrayList<>();
        private Drawable fillDrawable;

        public void setPoints(ArrayList<CurvePoint> points) {
            this.points = points;
        }

        public void setHistoryPoints(ArrayList<CurvePoint> historyPoints) {
            this.historyPoints = historyPoints;
        }

        public void setFillDrawable(Drawable fillDrawable) {
            this.fillDrawable = fillDrawable;
        }
    }

    /**
     * One point: x is the slot, y the value; and its colour.
     */
    public static class CurvePoint {
        /**
         * Defaults to slot 0, value 0, in green.
         */
        private PointF point = new PointF();
        private int color = Color.GREEN;

        public void setPoint(PointF point) {
            this.point = point;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
