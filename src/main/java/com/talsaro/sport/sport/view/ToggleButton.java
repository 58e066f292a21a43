/*
 * Draws a two-state switch: a rounded track in offColor or onColor, with a white circular thumb.
 * It measures itself at a fixed 30 by 12 dp whatever the parent asks. A click flips checked, tells
 * the ToggleListener, then runs a 300 ms bounce SlideAnimation that moves the thumb and redraws
 * each frame. thumbX is a fraction of trackWidth. turnOn and turnOff only set the state; draw
 * places the thumb from it the first time it runs.
 */
package com.talsaro.sport.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;

public class ToggleButton extends View {

    private int offColor = Color.parseColor("#dadbda");
    private int currentColor = offColor;
    private int onColor = Color.parseColor("#4ebb7f");

    private boolean checked = false;

    private RectF trackRect = new RectF();

    private float trackWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources()
            .getDisplayMetrics());
    private float trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources()
            .getDisplayMetrics());

    /**
     * Set only in onMeasure, so it is 0 until the first measure.
     */
    private float radius;
    private float centerY;
    private float thumbX = 0;

    private Paint paint;

    private ToggleListener toggleListener;

    private boolean colorsInitialized = false;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    public void setup(AttributeSet attrs) {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle();
            }
        });
    }

    public void toggle() {
        checked = !checked;
        // The listener hears the new state before the animation starts.
        if (toggleListener != null) {
            toggleListener.onToggled(checked);
        }
        animateToggle();
    }

    private void animateToggle() {
        SlideAnimation slideAnimation;
        if (checked) {
            // Thumb-centre fractions keep the circle inside the track. With width 30 dp and radius
            // 6 dp, it slides between 0.2 and 0.8.
            slideAnimation = new SlideAnimation(radius / trackWidth, 1.0f - (radius / trackWidth));
            currentColor = onColor;
        } else {
            slideAnimation = new SlideAnimation(1.0f - (radius / trackWidth), radius / trackWidth);
            currentColor = offColor;
        }
        slideAnimation.setDuration(300);
        slideAnimation.setListener(new ValueListener() {

            @Override
            public void onValueChanged(float newVal) {
                thumbX = newVal;
                invalidate();
            }
        });
        slideAnimation.setInterpolator(new BounceInterpolator());
        startAnimation(slideAnimation);
    }

    public void turnOn() {
        checked = true;
    }

    public void turnOff() {
        checked = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs; radius and centerY are half the track height, 6 dp each.
        setMeasuredDimension((int) (trackWidth), (int) (trackHeight));
        radius = trackHeight / 2.0f;
        centerY = trackHeight / 2.0f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Only the first draw reads checked here. Later changes show only through animateToggle.
        if (!colorsInitialized) {
            if (checked) {
                currentColor = onColor;
                thumbX = 1.0f - radius / trackWidth;
            } else {
                currentColor = offColor;
                thumbX = radius / trackWidth;
            }
            colorsInitialized = true;
        }

        // The track spans the middle half of the height, inset 1 px on each side.
        trackRect.set(1, getHeight() / 4, getWidth()-1, getHeight() * 3/ 4);
        paint.setColor(currentColor);
        canvas.drawRoundRect(trackRect, radius /2, radius/ 2, paint);

        paint.setColor(Color.WHITE);
        // The fraction times trackWidth gives the thumb's x centre in pixels.
        canvas.drawCircle(thumbX * trackWidth, centerY, radius, paint);
    }

    public void setOnToggleChanged(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Maps the already-interpolated time linearly from start to end and reports each value; it
     * applies no transformation itself.
     */
    private static class SlideAnimation extends Animation {
        float start;
        float current;
        float delta;
        ValueListener listener;

        void setListener(ValueListener listener) {
            this.listener = listener;
        }

        SlideAnimation(float start, float end) {
            delta = end - start;
            current = start;
            this.start = start;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            current = start + delta * interpolatedTime;
            if (listener != null) {
                listener.onValueChanged(current);
            }
        }
    }

    public interface ValueListener {
        void onValueChanged(float newVal);
    }

    public interface ToggleListener {
        void onToggled(boolean on);
    }
}
