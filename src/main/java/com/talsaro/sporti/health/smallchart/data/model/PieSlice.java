/*
 * The value is fixed at construction. Percent, angle and startAngle start at zero and change only
 * through their setters, and only the value can be read back here.
 */
package com.talsaro.sporti.health.smallchart.data.model;

/**
 * One slice of a pie chart: its value and, once laid out, its share and angles in degrees.
 */
public class PieSlice {

    private float value;
    private float percent;
    private float angle;
    private float startAngle;

    public PieSlice(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }
}
