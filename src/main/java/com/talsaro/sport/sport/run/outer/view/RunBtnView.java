/*
 * A TextView that draws its text normally and then strokes a circle on top of it, in the same
 * colour as the text.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class RunBtnView extends TextView {
    private Paint paint;

    public RunBtnView(Context context) {
        this(context, null);
    }

    public RunBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF oval = new RectF();
        // The ring copies the TextView's own paint colour, so it changes whenever the text colour
        // changes.
        paint.setColor(getPaint().getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The oval is based on the longer measured side. For width 100, height 60 and padding 10,
        // the oval runs from (10, 10) to (90, 90), so on a view that isn't square it reaches past
        // the shorter side.
        int len = getMeasuredHeight() > getMeasuredWidth() ? getMeasuredHeight() : getMeasuredWidth();
        oval.set(getPaddingLeft(), getPaddingTop(),
                 len - getPaddingRight(), len - getPaddingBottom());
        canvas.drawArc(oval, 0, 360, false, paint);
    }
}
