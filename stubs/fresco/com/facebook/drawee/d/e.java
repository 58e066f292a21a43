// Stand-in for Fresco's RoundingParams under its obfuscated name (com.facebook.drawee.d.e).
package com.facebook.drawee.d;

import com.facebook.drawee.generic.RoundingParams;

/**
 * Wraps RoundingParams setters for chaining.
 */
public class e extends RoundingParams {
    /** fromCornersRadius */
    public static e b(float radius) {
        return (e) fromCornersRadius(radius);
    }

    /** setRoundAsCircle */
    public e a(boolean roundAsCircle) {
        setRoundAsCircle(roundAsCircle);
        return this;
    }
}
