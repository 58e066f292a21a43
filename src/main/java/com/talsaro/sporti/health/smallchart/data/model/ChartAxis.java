/*
 * A plain holder whose setters store values as given, without checks.
 */
package com.talsaro.sporti.health.smallchart.data.model;

import android.graphics.Color;

/**
 * One axis of a small chart: its label style, its range and step, and the data range it covers.
 */
public class ChartAxis {

    /**
     * The axis range and step, kept apart from dataMin and dataMax, which hold the data's extent.
     */
    private float minValue;
    private float maxValue;
    private float step = 1f;
    private float dataMin;
    private float dataMax;
    /**
     * Read back through getFractionDigits.
     */
    private int decimalPlaces;
    /**
     * Label colour, text size and line width keep these defaults, since this class has no setters
     * for them.
     */
    private int labelColor = Color.GRAY;
    private float labelTextSize = 24f;
    private float lineWidth = 1f;

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public float getDataMin() {
        return dataMin;
    }

    public void setDataMin(float dataMin) {
        this.dataMin = dataMin;
    }

    public float getDataMax() {
        return dataMax;
    }

    public void setDataMax(float dataMax) {
        this.dataMax = dataMax;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    /** Digits shown after the decimal point in labels. */
    public int getFractionDigits() {
        return decimalPlaces;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
