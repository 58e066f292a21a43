/*
 * Draws a dim fill over its whole area except for cut-out shapes, so that views behind this
 * overlay show through the holes. A list of HoleRegion entries, each a shape type plus a rectangle
 * in this view's coordinates, is swapped in by the setters. onDraw rebuilds one path from that
 * list and clips it away before filling. The list is held by reference, so later changes the
 * caller makes to it show on the next draw.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HoleView extends View {
    private int backgroundColor = Color.parseColor("#d7000000"); // 背景颜色
    private Paint backgroundPaint;
    /**
     * Starts empty, so a fresh view draws the fill with no holes.
     */
    private List<HoleRegion> holeRegions = new ArrayList<>();
    private Path holePath;

    public HoleView(Context context) {
        this(context, null);
    }

    public HoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initPaint();
        // Renders this view in a software layer, so the path clip in onDraw does not depend on
        // hardware acceleration support for clipPath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void initPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        holePath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Reset on every draw so holes from an earlier list do not accumulate.
        holePath.reset();
        for (int i = 0; i < holeRegions.size(); i++) {
            RectF rectF = holeRegions.get(i).getRect();
            // A type other than the three constants adds no hole.
            int type = holeRegions.get(i).type;
            switch (type) {
                case HoleRegion.TYPE_RECT:
                    holePath.addRect(rectF, Path.Direction.CCW);
                    break;
                case HoleRegion.TYPE_CIRCLE:
                    // The circle is centered in the rectangle with a radius of half its width;
                    // e.g. rect (100,50)-(180,150) gives center (140,100) and radius 40, so the
                    // height does not affect the size.
                    holePath.addCircle((rectF.left + rectF.right) / 2,
                            (rectF.top + rectF.bottom) / 2,
                            (rectF.right - rectF.left) / 2,
                            Path.Direction.CCW);
                    break;
                case HoleRegion.TYPE_ROUND_RECT:
                    holePath.addRoundRect(rectF, holeRegions.get(i).getRadius(),
                            holeRegions.get(i).getRadius(), Path.Direction.CCW);
                    break;
            }
        }
        // DIFFERENCE removes the hole shapes from the drawable area, so the fill below leaves them
        // transparent; with an empty list nothing is removed and the whole view is filled.
        canvas.clipPath(holePath, Region.Op.DIFFERENCE);
        // The oversized rectangle is cut down by the canvas clip, so the fill covers the view
        // whatever its size.
        canvas.drawRect(new RectF(0.0f, 0.0f, Integer.MAX_VALUE, Integer.MAX_VALUE), backgroundPaint);
    }

    /**
     * 传入镂空列表并刷新绘制
     */
    public void setHoleRegionList(List<HoleRegion> holeRegions) {
        this.holeRegions = holeRegions;
        postInvalidate();
    }

    /**
     * Stores the list without requesting a redraw, for callers already inside a layout pass; the
     * holes appear on the next draw triggered elsewhere.
     */
    public void setHoleRegionListWithoutDraw(List<HoleRegion> holeRegions) {
        this.holeRegions = holeRegions;
    }

    /**
     * The argument is applied directly as the paint color, so it must be a packed color int rather
     * than a resource id.
     */
    public void setBackgroundPaintColor(int colorId) {
        this.backgroundColor = colorId;
        backgroundPaint.setColor(colorId);
        postInvalidate();
    }

    /**
     * One cut-out: type picks rectangle, circle or rounded rectangle, rect is in HoleView
     * coordinates, and radius is used only by the rounded type and stays 0 with the two-argument
     * constructor.
     */
    public static class HoleRegion {
        private int type; // 镂空区域的形状类型
        private RectF rect; // 镂空区域的矩形
        private float radius; // 圆角矩形圆角半径
        static final int TYPE_RECT = 0;
        static final int TYPE_CIRCLE = 1;
        static final int TYPE_ROUND_RECT = 2;

        public HoleRegion(int type, RectF rect) {
            this.type = type;
            this.rect = rect;
        }

        public HoleRegion(int type, RectF rect, float radius) {
            this.type = type;
            this.rect = rect;
            this.radius = radius;
        }

        public float getRadius() {
            return radius;
        }

        public RectF getRect() {
            return rect;
        }
    }
}
