/*
 * getValues returns the same list as getData, so both see the same edits.
 */
package com.talsaro.sporti.health.smallchart.data.model;

import java.util.List;

/**
 * The values of one line of a line chart.
 */
public class LineSeries extends ChartSeries {

    public List<Float> getValues() {
        return data;
    }
}
