/*
 * Keeps the array it is given by reference, without a copy.
 */
package com.talsaro.sporti.health.smallchart.data.model;

/**
 * A pie chart's layout result: the cumulative end angle of each slice.
 */
public class PieChart {

    private float[] angles;

    public void setAngles(float[] angles) {
        this.angles = angles;
    }
}
