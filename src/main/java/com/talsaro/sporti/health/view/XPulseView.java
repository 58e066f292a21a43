/*
 * Draws a row of integer samples as a stroked polyline with a linear colour gradient, centred on
 * the view's vertical middle. onSizeChanged records the size and creates the paint, path and
 * shader, so onDraw relies on it having run first. onDraw scales each sample's distance from the
 * midpoint of the minimum and maximum, and places the samples evenly across the width. The two
 * setters copy new samples into the view's own list and ask for a redraw; setGradientValues also
 * replaces the gradient colours.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sport.health.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class XPulseView extends View {
    /**
     * Stays 0 until the first size change with a positive width and height.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private List<Integer> values = new ArrayList<>();
    Paint paint;
    Path path;
    Shader shader;
    private float strokeWidth;
    /**
     * Both gray by default, so the line looks single-coloured until setGradientValues supplies
     * other colours.
     */
    private int startColor, endColor;

    public XPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startY;
        int startX = 0;

        path.reset();
        // Baseline is the vertical middle; samples equal to midValue lie on it.
        startY = viewHeight / 2;

        if (values != null) {
            int minValue = 0;
            int maxValue = 0;
            for (int k = 0; k < values.size(); k++) {
                if (values.get(k) > maxValue) {
                    maxValue = values.get(k);
                }
                // A minValue of 0 counts as unset, so a 0 value is replaced by the next value.
                if (minValue == 0 || values.get(k) < minValue) {
                    minValue = values.get(k);
                }
            }
            // For samples 40, 60, 80 in a 300×200 view: min 40, max 80, mid 60, and startY is 100.
            // Each slot is 100 wide, so 80 goes to (300, 66.7) and 40 goes to (100, 133.3).
            int midValue = (maxValue + minValue) / 2;

            // Each sample gets an equal slice of the width, and its point sits at the right edge
            // of its slice, so the last sample lands on viewWidth.
            float itemWidth = ((float) viewWidth * 1f / values.size());
            // The line starts at the left edge on the midline and is closed at the right edge on
            // the midline.
            path.moveTo(startX, startY);

            for (int j = 0; j < values.size(); j++) {
                float drawHeight = startY - (values.get(j) - midValue) * 1f / midValue * startY;
                path.lineTo((j + 1) * itemWidth, drawHeight);
            }

            path.lineTo(viewWidth, startY);
            canvas.drawPath(path, paint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;

            // Built only once here; later size changes keep the first gradient bounds unless
            // setGradientValues rebuilds it.
            if (shader == null) {
                shader = new LinearGradient(0, 0, viewWidth, viewHeight, new int[]{startColor, endColor},
                        null, Shader.TileMode.REPEAT);
            }

            if (paint == null) {
                paint = new Paint();
            }
            if (path == null) {
                path = new Path();
            }
            // Stroke settings and the shader are reapplied on every valid size change.
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(strokeWidth);
            //设置渐变
            paint.setShader(shader);

        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        startColor = Color.GRAY;
        endColor = Color.GRAY;
        // The stroke is 2 dp, converted to pixels for this display.
        strokeWidth = DisplayUtils.dp2px(getContext(), 2f);
    }


    /**
     * Copies the caller's samples into the view's list rather than keeping the caller's list, then
     * invalidates so onDraw runs with the new values.
     */
    public void setListAllDate(List<Integer> mData) {
        if (values == null) {
            values = mData;
        } else {
            values.clear();
            values.addAll(mData);
            invalidate();
        }
    }


    /**
     * Stores the new gradient colours, creating the paint if it does not exist yet, then replaces
     * the samples the same way setListAllDate does.
     */
    public void setGradientValues(List<Integer> mData, int color1, int color2) {
        startColor = color1;
        endColor = color2;
        if (paint == null) {
            paint = new Paint();
        }
        // The gradient spans the view size known at the time of the call; before layout,
        // onSizeChanged builds it with these colours.
        if (viewWidth > 0 && viewHeight > 0) {
            shader = new LinearGradient(0, 0, viewWidth, viewHeight, new int[]{startColor, endColor},
                    null, Shader.TileMode.REPEAT);
        }

        paint.setShader(shader);

        if (values == null) {
            values = mData;
        } else {
            values.clear();
            values.addAll(mData);
            invalidate();
        }
    }


}
