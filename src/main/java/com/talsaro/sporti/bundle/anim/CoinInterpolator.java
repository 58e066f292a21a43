/*
 * Maps linear time to a single pulse: the output rises from 0 to 1 over the first third, then
 * falls back to 0 along a squared curve over the remaining two thirds.
 */
package com.talsaro.sporti.bundle.anim;

import android.animation.TimeInterpolator;

/**
 * 脉动的插值据
 */
public class CoinInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        input *= 3 * 2;
        float offset = 0;
        float period = 6;
        // Scaled input 0 to 2 gives sin((input-1)·π/2) rising 0→1, and 2 to 6 gives the squared
        // arm falling 1→0. Exactly 6, at fraction 1, returns 0.
        if (input >= offset && input < (1 - 0.6666666f) * period) {
            float div = period * 0.33333334f;
            return (float) (Math.sin(3.1416f / div * (input - div / 2 - offset)) * 0.5 + 0.5);
        } else if (!(input >= (1 - 0.6666666f) * period) || !(input < 2 * 3)) {
            return 0f;
        } else {
            float div = 0.6666666f * period;
            return (float) Math.pow(Math.sin(3.1416f / div * (input - 2.6666667f * period / 2 - offset)) * 0.5 + 0.5, 2);
        }
    }
}
