// Stand-in for Fresco's RoundingParams (com.facebook.drawee.generic): round the image as a
// circle or with rounded corners.
package com.facebook.drawee.generic;

public class RoundingParams {
    boolean roundAsCircle;
    float cornersRadius;

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams params = new com.facebook.drawee.d.e();
        params.cornersRadius = radius;
        return params;
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }

    public float getCornersRadius() {
        return cornersRadius;
    }
}
