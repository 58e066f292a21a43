/*
 * Adds a pixel length to the ChartAxis range and label settings. The length stays zero until set.
 */
package com.talsaro.sporti.health.smallchart.data.model;

/**
 * An axis laid along a length in pixels, which its labels must fit.
 */
public class LineAxis extends ChartAxis {

    private float axisLength;

    public float getAxisLength() {
        return axisLength;
    }

    public void setAxisLength(float axisLength) {
        this.axisLength = axisLength;
    }
}
