package com.talsaro.sporti.health.smallchart.data.model;

/**
 * The value axis of a line chart.
 */
public class LinearAxis extends ChartAxis {
}
