/*
 * getData returns the field itself, so callers fill and change the series through that list.
 */
package com.talsaro.sporti.health.smallchart.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of values of a chart.
 */
public class ChartSeries {

    protected List<Float> data = new ArrayList<>();

    public List<Float> getData() {
        return data;
    }
}
