/*
 * Evaluates one point on a quadratic Bezier curve by weighting the start, control and end points
 * by (1-t)^2, 2t(1-t) and t^2.
 */
package com.talsaro.sporti.bundle.anim;

import android.graphics.PointF;

public class BezierHelper {

    public static PointF cubicBezier(float t, PointF pointF0, PointF pointF1, PointF pointF2) {
        PointF pointF = new PointF();
        //二阶贝塞尔
        float temp = 1.0f - t;
        // At t = 0.5 the weights are 0.25, 0.5 and 0.25.
        pointF.x = (pointF0.x * temp * temp) + (2.0f * t * pointF1.x * temp) + (t * t * pointF2.x);
        pointF.y = (pointF0.y * temp * temp) + (2.0f * t * pointF1.y * temp) + (t * t * pointF2.y);
        return pointF;
    }


}
