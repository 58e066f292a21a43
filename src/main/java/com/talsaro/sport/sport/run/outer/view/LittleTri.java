/*
 * Fills a small triangle that stretches to the view's own width and height. The colour comes from
 * the tri_color XML attribute or from setColor. The shape is picked by triType, but onDraw first
 * runs updateTriType. That step keeps types 3 and 4 as they are and replaces every other value
 * with 1, 2 or 5, based on the orientation and dialogTri flags.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sport.R;

/**
 * 描述：小三角形
 */

public class LittleTri extends View {

    private Paint fillPaint;
    /**
     * When dialogTri is true, type 5 is chosen whatever orientation holds. Otherwise, false
     * orientation gives the upward type 1 and true gives the downward type 2.
     */
    private boolean orientation, dialogTri;
    private int triType = 1;
    /**
     * This light grey is the fallback when the tri_color attribute is absent.
     */
    private int color = Color.parseColor("#f0f0f0");
    private Path path = new Path();

    public LittleTri(Context context) {
        this(context, null);
    }

    public LittleTri(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LittleTri(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The one- and two-argument constructors pass null attrs, and then each read below returns
        // the current field value as its default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LittleTri,
                                                       defStyleAttr, 0);
        color = ta.getColor(R.styleable.LittleTri_tri_color, color);
        orientation = ta.getBoolean(R.styleable.LittleTri_tri_orientation, orientation);
        dialogTri = ta.getBoolean(R.styleable.LittleTri_tri_isdialogtri, dialogTri);
    }

    /**
     * Unlike setTriType, this setter and the next two do not request a redraw; the new value shows
     * up on the next onDraw.
     */
    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDialogTri(boolean dialogTri) {
        this.dialogTri = dialogTri;
    }

    /**
     * A value of 3 or 4 is kept. Any other value is overwritten by updateTriType before it is
     * drawn.
     */
    public void setTriType(int triType) {
        this.triType = triType;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The same Path object is reused on every draw, so it must be reset or the old triangle
        // would stay in it.
        path.reset();
        path.moveTo(0, 0);
        // This runs before the switch so that changes to the flags affect the shape on this same
        // frame.
        updateTriType();
        switch (triType) {
            //尖角朝上
            case 1: {
                // For w = 20 and h = 10, the apex is at (10, 0) and the base runs from (0, 10) to
                // (20, 10).
                path.moveTo(w / 2, 0);
                path.lineTo(0, h);
                path.lineTo(w, h);
                break;
            }
            //尖角朝下
            case 2: {
                path.moveTo(w / 2, h);
                path.lineTo(w, 0);
                path.lineTo(0, 0);
                break;
            }
            //尖角朝左
            case 3: {
                path.moveTo(w, 0);
                path.lineTo(0, h / 2);
                path.lineTo(w, h);
                break;
            }
            //尖角朝右
            case 4: {
                path.moveTo(0, 0);
                path.lineTo(w, h / 2);
                path.lineTo(0, h);
                break;
            }
            //直角在右上
            case 5: {
                path.moveTo(0, 0);
                path.lineTo(w, h);
                path.lineTo(w, 0);
                break;
            }
            //直角在右下
            case 6: {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w, 0);
                break;
            }
        }
        // close joins the last point back to the first one, which draws the third side of the
        // triangle.
        path.close();
        fillPaint.setColor(color);
        canvas.drawPath(path, fillPaint);
    }

    private void updateTriType() {
        // Types 3 and 4 (pointing left and right) are left alone; only the vertical and
        // right-angle types follow the flags.
        if (triType != 3 && triType != 4) {
            if (!orientation) {
                if (dialogTri) {
                    triType = 5;
                } else {
                    triType = 1;
                }
            } else {
                if (dialogTri) {
                    triType = 5;
                } else {
                    triType = 2;
                }
            }
        }
    }
}
