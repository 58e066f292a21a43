/*
 * Derives a linear axis from line series. Each non-empty series widens the data extremes and the
 * rounded axis range through the inherited computeRange, and a step is then chosen from the first
 * series' size. computeExtremes sets minScale and maxScale just before computeRange reads and
 * resets them, so those two calls must stay paired.
 */
package com.talsaro.sporti.health.smallchart.layout;

import android.graphics.Paint;

import com.talsaro.sporti.health.smallchart.data.model.ChartAxis;
import com.talsaro.sporti.health.smallchart.data.model.LineSeries;
import com.talsaro.sporti.health.smallchart.data.model.LinearAxis;

import java.text.NumberFormat;
import java.util.ArrayList;

public class LinearScale extends ScaleCalculator {

	public LinearScale(LinearAxis axis) {
		super(axis);
		
		this.axis = axis;
		paint.setColor(axis.getLabelColor());
		paint.setTextSize(this.axis.getLabelTextSize());
		paint.setStrokeWidth(this.axis.getLineWidth());
		formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(this.axis.getFractionDigits());
	}
	
	/**
	 * The running minimum starts at 0, so all-positive values still give a minimum of 0: {3, 7}
	 * gives data min 0 and max 7. The series index is passed as passes, so extremes are replaced
	 * rather than merged only for the series at index 0.
	 */
	public void computeAxes(ArrayList<LineSeries> series) {
		float minValue = 0.0f;
		int numPoints = 0;
		
		for(int i = 0; i < series.size(); i++){
			LineSeries serie = series.get(i);
			if(serie.getValues().size() > 0) {
				float firstValue = serie.getValues().get(0);
				computeExtremes(serie, firstValue, minValue, i);
				numPoints = Math.max(serie.getValues().size(), numPoints);
			}
		}
		if(series.size() > 0) {
			computeStep(axis.getMinValue(), axis.getMaxValue(), series.get(0).getValues().size(), axis);
		}
	}
	
	/**
	 * Negative extremes are passed on as magnitudes with a -1 scale. For values {3, -5} with
	 * starting max 3, max stays 3, min becomes 5 and minScale becomes -1. The data span is then -5
	 * to 3, and computeRange sets the axis to -5..3.
	 */
	private void computeExtremes(LineSeries serie, float maxValue, float minValue, int passes) {
		for(float value : serie.getValues()) {
			maxValue = Math.max(value, maxValue);
			minValue = Math.min(value, minValue);
		}
		if(maxValue < 0.0f) {
			maxValue = -maxValue;
			maxScale = -1;
		}
		if(minValue < 0.0f) {
			minValue = -minValue;
			minScale = -1;
		}
			
		if(passes == 0) {
			axis.setDataMin(minScale * minValue);
			axis.setDataMax(maxScale * maxValue);
		} else {
			axis.setDataMin(minScale * minValue < axis.getDataMin() ? minScale * minValue : axis.getDataMin());
			axis.setDataMax(maxScale * maxValue > axis.getDataMax() ? maxScale * maxValue : axis.getDataMax());
		}
		computeRange(maxValue, minValue, passes, axis);
	}
	
	@Override
	protected void computeStep(float minValue, float maxValue, int numPoints, ChartAxis axis) {
		// Splits the range into one interval per point for 1 to 6 points, otherwise into 6, then
		// rounds up to one significant digit. For example, 0..70 over 5 points gives 14, then 1.4
		// × 10, ceiled to 2, so the step is 20.
		float interval = numPoints < 7 && numPoints != 0 ? (maxValue - minValue) / numPoints : (maxValue - minValue) / (6);
		
		if(interval < 0.0f) {
			interval = -interval;
			direction = -1;
		}
		
		float intervalOut;
		
		// An interval of exactly 1 takes the lower branch and stays 1 with zero decimal places;
		// 0.35 becomes 3.5, rounds up to 4, and gives 0.4 with one decimal place.
		if(interval > 1.0f) {
			int magnitudeInt = 0;
			while(interval > 10.0f) {
				interval /= 10.0f;
				magnitudeInt += 1;
			}
			intervalOut = (float) (Math.ceil(interval) * Math.pow(10, magnitudeInt));
		} else {
			int magnitudeInt = 0;
			while(0.0f < interval && interval < 1.0f) {
				interval *= 10.0f;
				magnitudeInt += 1;
			}
			intervalOut = (float) (Math.ceil(interval) * Math.pow(10, -magnitudeInt));
			axis.setDecimalPlaces(magnitudeInt);
		}
		axis.setStep(intervalOut * direction);
		// direction is shared state; resetting it stops a negative range from flipping the next
		// step.
		direction = 1;
	}
	
	protected LinearAxis axis;
	private Paint paint = new Paint();
	private NumberFormat formatter;
}
