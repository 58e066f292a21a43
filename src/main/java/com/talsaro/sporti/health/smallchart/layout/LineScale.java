/*
 * Gives line axes the same tick fitting and range trimming as the bar version, but measures label
 * size vertically from font metrics.
 */
package com.talsaro.sporti.health.smallchart.layout;

import android.graphics.Paint;

import com.talsaro.sporti.health.smallchart.data.model.ChartSeries;
import com.talsaro.sporti.health.smallchart.data.model.LineAxis;

import java.text.NumberFormat;
import java.util.ArrayList;

public class LineScale<T extends ChartSeries> extends ScaleCalculator {

	public LineScale(LineAxis axis) {
		super(axis);
		this.axis = axis;
		paint.setColor(axis.getLabelColor());
		paint.setTextSize(this.axis.getLabelTextSize());
		paint.setStrokeWidth(this.axis.getLineWidth());
		formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(this.axis.getFractionDigits());
	}
	
	/**
	 * There is no early return here: a step of 0 or less leaves the tick count at 0, so no halving
	 * happens and the step is kept.
	 */
	public void computeAxes(ArrayList<T> series) {
		passes++;
		int labelDivTestNumTicks = 0;
		while(axis.getStep() > 0 && labelDivTestNumTicks * axis.getStep() + axis.getMinValue() <= axis.getMaxValue()) {
			labelDivTestNumTicks++;
		}
		
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full height of one label line; that
		// height times the tick count is the space the labels need.
		float testLabelHeight = metrics.ascent;
		float testSpace = (metrics.descent - testLabelHeight) * labelDivTestNumTicks;
		int labelDiv = 0;
		while(testSpace > axis.getAxisLength()) {
			labelDivTestNumTicks /= 2;
			labelDiv++;
			testSpace = (metrics.descent - testLabelHeight) * labelDivTestNumTicks;
		}
		
		// One halving doubles the step and two quadruple it, so 5 becomes 10 or 20.
		axis.setStep(labelDiv != 0 ? labelDiv * axis.getStep() * 2 : axis.getStep());
		
		while(axis.getDataMin() - axis.getMinValue() > axis.getStep()) {
			axis.setMinValue(axis.getMinValue() + axis.getStep());
		}
		
		while(axis.getMaxValue() - axis.getDataMax() > axis.getStep()) {
			axis.setMaxValue(axis.getMaxValue() - axis.getStep());
		}
		
		// passes counts every call on this instance and is never reset, so the recompute-and-retry
		// path runs only while it is below 5.
		if(axis.getMaxValue() - axis.getMinValue() <= axis.getStep() * 2 && passes < 5) {
			computeStep(axis.getMinValue(), axis.getMaxValue(), series.get(0).getData().size(), axis);
			computeAxes(series);
		}
	}
	
	protected LineAxis axis;
	private NumberFormat formatter;
	private Paint paint = new Paint();
	private int passes = 0;
}
