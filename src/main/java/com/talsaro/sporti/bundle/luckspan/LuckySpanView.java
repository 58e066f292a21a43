/*
 * A square FrameLayout whose whole content is rotated by a RotateAnimation so that it lands on a
 * prize sector. setTargetValue maps a prize value to its sector index and, unless a spin is
 * already running, starts a spin of 13 full turns plus that sector's offset. When the animation
 * ends, the view clears its spinning flag and reports the value to the registered listener.
 */
package com.talsaro.sporti.bundle.luckspan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class LuckySpanView
    extends FrameLayout {

    private float currentAngle;

    private float targetAngle;

    /**
     * Index i is sector i, placed in 30-degree steps; the length must match sectorCount, which the
     * angle math uses.
     */
    private int[] prizeValues = { 1, 30, 15, 10, 9, 8, 7, 6, 5, 4, 3, 2 };

    private int size;

    private boolean spinning = false;

    private int sectorCount = 12;

    private int spinRounds = 13;

    private int targetIndex = 0;

    private int spinDuration = 800;

    private int resultValue = 0;

    public LuckySpanView(Context context) {
        this(context, null);
    }

    public LuckySpanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckySpanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // The smaller side becomes both dimensions, and size also serves as the rotation pivot.
        size = min;
        setMeasuredDimension(size, size);
    }

    /**
     * Spins the wheel to the sector holding the given value.
     *
     * @param value prize value to land on
     */
    public void setTargetValue(int value) {
        this.resultValue = value;
        // With duplicate values the last match wins, e.g. 15 gives index 2. Without a match,
        // targetIndex keeps its previous value while resultValue still takes the new one.
        for (int i = 0; i < prizeValues.length; i++) {
            if (value == prizeValues[i]) {
                this.targetIndex = i;
            }
        }
        startSpin();
    }

    private boolean canSpin() {
        return true;
    }

    private void startSpin() {
        if (!canSpin()) {
            return;
        }
        if (spinning) {
            // ignored while a spin is running
        } else {
            spinning = true;
            // Integer arithmetic: index 2 gives 13*360 + 2*360/12 = 4680 + 60 = 4740 degrees.
            targetAngle = spinRounds * 360 + targetIndex * 360 / sectorCount;
            rotateTo(currentAngle, targetAngle);
            // Only the remainder is kept, e.g. 4740 % 360 = 60, so the next spin starts from the
            // resting angle and its target stays over 4000 degrees ahead, keeping the duration
            // positive.
            currentAngle = targetAngle % 360;
        }
    }

    private RotateAnimation createRotateAnimation(float from, float to) {
        // The pivot is given in absolute pixels at the centre of the square measured in onMeasure.
        RotateAnimation animation = new RotateAnimation(from, to, size / 2, size / 2);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        animation.setInterpolator(interpolator);
        // Duration scales with distance at 800 ms per turn, e.g. a spin from 0 to 4740 degrees
        // lasts about 10533 ms.
        long duration = (long) ((to - from) / 360.0f * spinDuration);
        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
        // Keeps the final rotation after the animation ends, since currentAngle is not applied to
        // the view any other way.
        animation.setFillAfter(true);
        return animation;
    }

    private void rotateTo(float fromAngle, float toAngle) {
        startAnimation(createRotateAnimation(fromAngle, toAngle));
    }

    private OnLuckySpanListener spinListener;

    public void setOnLuckySpanListener(OnLuckySpanListener listener) {
        this.spinListener = listener;
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleared before notifying, so a spin requested from the listener is not ignored.
            spinning = false;
            if (spinListener != null) {
                spinListener.onSpinFinished(resultValue);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public interface OnLuckySpanListener {
        void onSpinFinished(int result);
    }

}
