/*
 * Draws a circular countdown: a ring with inner discs, a progress arc starting at the top, and
 * optionally the remaining seconds as text. Progress is set directly with setProgress, or through
 * setProgressWithAnimation, which starts a rotate animation on a view the caller supplies. Each
 * frame of that animation writes an interpolated value into progress and redraws this bar.
 * targetProgress, lastProgress and lastAngle are shared with the inner animation class and carry
 * state from one animated call to the next. Apart from setProgress, the setters only store values,
 * which take effect at the next redraw.
 */
package com.talsaro.sporti.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;

public class FitnessVideoCircleProgressBar extends View {

    /**
     * targetProgress and lastProgress are on the animation scale, ten times the argument given to
     * setProgressWithAnimation.
     */
    private int targetProgress;
    private int lastProgress;
    /**
     * The denominator for every sweep and angle; the attribute default is 1000.
     */
    private int max;
    private int progress;

    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float circleWidth;
    private int remainSec;
    private int style;
    private boolean showText;
    /**
     * End angle of the last started animation, used as the start of the next one so the rotation
     * continues from there.
     */
    private int lastAngle = 0;
    private int fillColor;

    private Paint paint = new Paint();

    private int radius;
    private int centerX;
    private RectF arcRect = new RectF();

    public FitnessVideoCircleProgressBar(Context context) {
        this(context, null);
    }

    public FitnessVideoCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitnessVideoCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by literal styleable index: 0 ring colour, 1 progress colour, 2 ring
        // width, 3 fill colour, 4 max, 5 style, 6 text colour, 7 show text, 8 text size.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.FitnessVideoCircleProgressBar);

        circleColor = mTypedArray.getColor(0,
                Color.parseColor("#597C7C7C"));
        circleProgressColor = mTypedArray.getColor(1,
                Color.parseColor("#00C1CB"));
        fillColor = mTypedArray.getColor(3,
                Color.parseColor("#ffffff"));
        textColor = mTypedArray.getColor(6,
                Color.parseColor("#333333"));
        textSize = mTypedArray.getDimension(8,
                 DisplayUtils.dip2px(AppContext.getContext(),21.0F));
        // The default ring width of 5 is in pixels, while the default text size is converted from
        // 21dp.
        circleWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(4, 1000);
        showText = mTypedArray.getBoolean(7, true);
        style = mTypedArray.getInt(5, 0);

        mTypedArray.recycle();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both x and y use half the width, so the drawing sits in a square as wide as the view.
        // The radius keeps the stroked ring inside it: width 200 with ring width 5 gives centre
        // 100 and radius 97.
        int center = getWidth() / 2;
        centerX = center;
        radius = (int) (center - circleWidth / 2);

        paint.setAntiAlias(true);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);
        canvas.drawCircle(centerX, centerX, radius, paint);

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
        // With those numbers this disc has radius 82 and the fill disc below has 74.5, leaving a
        // circleColor band 7.5 wide inside the outer ring.
        canvas.drawCircle(centerX, centerX, radius - circleWidth * 3, paint);

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerX, (float)(radius - circleWidth * 4.5), paint);

        paint.setStrokeWidth(circleWidth);
        paint.setColor(circleProgressColor);

        // The arc bounds match the outer ring, so the progress stroke lies over it.
        arcRect.set(centerX - radius, centerX - radius,
                centerX + radius, centerX + radius);

        switch (style) {
            case 0: {
                paint.setStyle(Paint.Style.STROKE);
                // Integer sweep starting from -90, the top. For example, progress 250 of max 1000
                // sweeps 90 degrees.
                canvas.drawArc(arcRect, -90, 360 * progress / max, false, paint);
                break;
            }
            // Style 1 draws a filled wedge through the centre and is skipped at zero. Any other
            // style value draws no arc.
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    canvas.drawArc(arcRect, -90, 360 * progress / max, true, paint);
                }
                break;
            }
        }

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStyle(Paint.Style.FILL);
        // The baseline centerX + textSize/2 roughly centres the text vertically, and the text is
        // drawn only in style 0.
        float textWidth = paint.measureText(remainSec + "s");

        if (showText && style == 0) {
            canvas.drawText(remainSec + "s", centerX - textWidth / 2,
                    centerX + textSize / 2, paint);
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * onDraw divides by max, so it must stay above zero; this check rejects only negatives. No
     * redraw is requested.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Sets the drawn value directly in max units, unlike the tenfold scale used by
     * setProgressWithAnimation.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        this.progress = progress;
        invalidate();
    }

    public synchronized void setProgressWithAnimation(int progress, View v) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        // Moving backwards resets the bar. A target below the current one clears v's animation and
        // restarts progress and angle from zero, so the arc grows again from the top instead of
        // shrinking.
        if (progress * 10 < targetProgress) {
            lastProgress = 0;
            targetProgress = 0;
            v.clearAnimation();
            this.progress = 0;
            lastAngle = 0;
        }

        // Scales the argument by ten. With max 1000, an argument of 50 gives target 500 and angle
        // 360/1000*500 = 180.
        int targetProgressTemp = progress > max ? max * 10 : progress * 10;

        // Interpolation starts from the progress currently shown, which a running animation may
        // have left partway to its old target.
        lastProgress = this.progress;
        targetProgress = targetProgressTemp;

        int angle = (int) (360.0f / max * targetProgress);
        Animation rotateAnimation = createRotateAnimation(lastAngle, angle);
        // v is what rotates, and it need not be this bar. Each animation frame still updates this
        // bar's progress.
        v.startAnimation(rotateAnimation);

        lastAngle = angle;
    }

    private class ProgressRotateAnimation extends RotateAnimation {

        /**
         * Captured when the animation is constructed, after setProgressWithAnimation has updated
         * both fields, so later calls do not change it for this instance.
         */
        int progressDelta = targetProgress - lastProgress;

        public ProgressRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                int pivotYType, float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        }

        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1, so progress moves from lastProgress to
            // targetProgress. For example, 0.5 between 0 and 500 gives 250.
            FitnessVideoCircleProgressBar.this.progress = (int) (lastProgress + progressDelta * interpolatedTime);
            super.applyTransformation(interpolatedTime, t);
            FitnessVideoCircleProgressBar.this.invalidate();
        }
    }

    private Animation createRotateAnimation(float startAngle, float endAngle) {
        final float angleOffset = 54;
        // Both angles shift back by 54 degrees, so v comes to rest at the progress angle minus 54.
        startAngle -= angleOffset;
        endAngle -= angleOffset;
        RotateAnimation rotate = new ProgressRotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(1000);
        rotate.setRepeatCount(0);
        // fillAfter keeps v at its final rotation once the single one-second run ends.
        rotate.setFillAfter(true);
        return rotate;
    }

    /**
     * @return the circleColor
     */
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * @param circleColor the circleColor to set
     */
    public void setCricleColor(int circleColor) {
        // Like the other style setters below, this does not invalidate, so the change shows at the
        // next draw.
        this.circleColor = circleColor;
    }

    /** @return the circleProgressColor */
    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    /** @param circleProgressColor the circleProgressColor to set */
    public void setCricleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    /** @return the textColor */
    public int getTextColor() {
        return textColor;
    }

    /** @param textColor the textColor to set */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** @return the textSize */
    public float getTextSize() {
        return textSize;
    }

    /** @param textSize the textSize to set */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** @return the circleWidth */
    public float getCircleWidth() {
        return circleWidth;
    }

    /** @param circleWidth the circleWidth to set */
    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
    }

    public int getRemainSec() {
        return remainSec;
    }

    /**
     * remainSec is read only in onDraw, so new seconds appear when something else invalidates the
     * bar, such as setProgress or an animation frame.
     */
    public void setRemainSec(int remainSec) {
        this.remainSec = remainSec;
    }
}
