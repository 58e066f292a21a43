/*
 * Starts fire-and-forget animators: one counts an int up from zero to a target and hands each
 * frame to the caller's listener, the other pulses a view's scale without end using
 * CoinInterpolator's curve.
 */
package com.talsaro.sporti.bundle.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimationHelper {

    public static void runIntAnimator(int endValue, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(0, endValue).setDuration(duration);
        animator.addUpdateListener(listener);
        animator.start();
    }

    public static void pulseScale(View target, long duration) {

        ObjectAnimator scalueX = ObjectAnimator.ofFloat(target, "scaleX", 0.8f, 1.0f);
        // Each child repeats on its own, and the set's duration below sets the length of one
        // cycle.
        scalueX.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scalueY = ObjectAnimator.ofFloat(target, "scaleY", 0.8f, 1.0f);
        scalueY.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scalueX, scalueY);
        set.setDuration(duration);
        set.setInterpolator(new CoinInterpolator());
        set.start();

    }
}
