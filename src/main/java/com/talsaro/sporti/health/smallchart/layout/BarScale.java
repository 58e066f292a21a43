/*
 * Fits bar-axis ticks to the available length and trims the axis range to the data, changing the
 * BarAxis in place; it falls back to the inherited computeStep when too few steps remain.
 */
package com.talsaro.sporti.health.smallchart.layout;

import android.graphics.Paint;

import com.talsaro.sporti.health.smallchart.data.model.BarAxis;
import com.talsaro.sporti.health.smallchart.data.model.ChartSeries;

import java.text.NumberFormat;
import java.util.ArrayList;

public class BarScale<T extends ChartSeries> extends ScaleCalculator {

	public BarScale(BarAxis axis) {
		super(axis);
		
		this.axis = axis;
		paint.setColor(axis.getLabelColor());
		paint.setTextSize(this.axis.getLabelTextSize());
		paint.setStrokeWidth(this.axis.getLineWidth());
		formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(this.axis.getFractionDigits());
	}
	
	/**
	 * Counts ticks from min to max, then halves that count until labels as wide as one formatted
	 * tick value fit the axis length. It then widens the step by labelDiv × 2: with step 10, one
	 * halving gives 20 and two give 40. passes is never reset, so recursion stops once this
	 * instance has been called five times.
	 */
	public void computeAxes(ArrayList<T> series) {
		passes++;
		if(axis.getStep() <= 0) {
			return;
		}
		int labelDivTestNumTicks = 0;
		while(labelDivTestNumTicks * axis.getStep() + axis.getMinValue() <= axis.getMaxValue()) {
			labelDivTestNumTicks++;
		}
		
		float testLabelHeight = paint.measureText(formatter.format(axis.getStep() + axis.getMinValue()));
		float testSpace = testLabelHeight * labelDivTestNumTicks;
		int labelDiv = 0;
		
		while(testSpace > axis.getAxisLength()) {
			labelDivTestNumTicks /= 2;
			labelDiv++;
			testSpace = testLabelHeight * labelDivTestNumTicks;
		}
		
		axis.setStep(labelDiv != 0 ? labelDiv * axis.getStep() * 2 : axis.getStep());
		
		// Raises min and lowers max by whole steps while more than one step of empty space lies
		// beyond the data.
		while(axis.getDataMin() - axis.getMinValue() > axis.getStep()) {
			axis.setMinValue(axis.getMinValue() + axis.getStep());
		}
		
		while(axis.getMaxValue() - axis.getDataMax() > axis.getStep()) {
			axis.setMaxValue(axis.getMaxValue() - axis.getStep());
		}
		
		// A range of two steps or less is recomputed from the first series' point count and then
		// processed again.
		if(axis.getMaxValue() - axis.getMinValue() <= axis.getStep() * 2 && passes < 5) {
			computeStep(axis.getMinValue(), axis.getMaxValue(), series.get(0).getData().size(), axis);
			computeAxes(series);
		}
	}
	
	private BarAxis axis;
	private NumberFormat formatter;
	private Paint paint = new Paint();
	private int passes = 0;
}
