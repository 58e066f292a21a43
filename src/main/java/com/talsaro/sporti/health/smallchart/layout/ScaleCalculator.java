/*
 * Base axis scaling for the line, bar and linear scales. computeRange rounds extremes outward and
 * merges them into the axis, and computeStep picks a tick step with one significant digit. A
 * subclass sets minScale and maxScale to -1 before computeRange to mark negative extremes passed
 * as magnitudes, and computeRange resets them. direction does the same job within computeStep.
 */
package com.talsaro.sporti.health.smallchart.layout;

import com.talsaro.sporti.health.smallchart.data.model.ChartAxis;

public class ScaleCalculator {
	
	public ScaleCalculator(ChartAxis axis) {
		
	}
	
	/**
	 * Both branches round max up and min down to whole numbers. For example, 734.2 is reduced to
	 * 7.342 with magnitude 2, multiplied back and ceiled to 735; 0.37 becomes 3.7, is scaled back
	 * to 0.37 and ceils to 1.
	 */
	protected void computeRange(float maxValue, float minValue, int passes, ChartAxis axis) {
		float magnitude = 0.0f;
		if(maxValue > 1.0f) {
			int magnitudeInt = 0;
			while(maxValue > 10.0f) {
				maxValue /= 10.0f;
				magnitudeInt += 1;
			}
			magnitude = (float) Math.ceil(maxValue * Math.pow(10, magnitudeInt));
			minValue = (float) Math.floor((minValue / Math.pow(10, magnitudeInt)) * Math.pow(10, magnitudeInt));
		} else {
			int magnitudeInt = 0;
			while(0.0f < maxValue && maxValue < 1.0f) {
				maxValue *= 10.0f;
				magnitudeInt += 1;
			}
			magnitude = (float) Math.ceil(maxValue * Math.pow(10, -magnitudeInt));
			minValue = (float) Math.floor((minValue / Math.pow(10, -magnitudeInt)) * Math.pow(10, -magnitudeInt));
		}
		
		// A min equal to the rounded max collapses to 0, so a single-value range such as 5..5
		// becomes 0..5.
		float adjustedMinValue = minValue == magnitude ? 0.0f * minScale : minValue * minScale;
		float adjustedMaxValue = magnitude * maxScale;
		
		// keep the minimum below the maximum
		if(adjustedMaxValue < adjustedMinValue) {
			float swap = adjustedMinValue;
			adjustedMinValue = adjustedMaxValue;
			adjustedMaxValue = swap;
		}

		// The first pass overwrites the axis range; later passes only widen it.
		if(passes == 0) {
			axis.setMinValue(adjustedMinValue);
			axis.setMaxValue(adjustedMaxValue);
		} else {
			axis.setMinValue(axis.getMinValue() > adjustedMinValue ? adjustedMinValue : axis.getMinValue());
			axis.setMaxValue(axis.getMaxValue() < adjustedMaxValue ? adjustedMaxValue : axis.getMaxValue());
		}
		
		minScale = 1;
		maxScale = 1;
	}
	
	protected void computeStep(float minValue, float maxValue, int numPoints, ChartAxis axis) {
		// Uses one interval per gap between points for 2 to 15 points, otherwise 15 intervals:
		// 0..100 over 5 points gives 25, which rounds up to 30.
		float interval = numPoints < 16 && numPoints > 1 ? (maxValue - minValue) / (numPoints - 1) : (maxValue - minValue) / (15);
		
		if(interval < 0.0f) {
			interval = -interval;
			direction = -1;
		}
		
		float intervalOut;
		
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
		direction = 1;
	}

	protected int minScale = 1;
	protected int maxScale = 1;
	protected int direction = 1;

}
