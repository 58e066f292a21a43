package com.talsaro.sporti.health.smallchart.data.model;

/**
 * The value axis of a bar chart.
 */
public class BarAxis extends LineAxis {
}
