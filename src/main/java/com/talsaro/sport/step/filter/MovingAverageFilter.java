/*
 * Exponential smoothing: the first sample passes through and each later one moves the output
 * 1/windowSize toward the input; with window 4, previous output 8 and input 12, the result is 9.
 */
package com.talsaro.sport.step.filter;

public class MovingAverageFilter extends AbstractFilter {

	private int windowSize;
	private int windowMinusOne;

	public MovingAverageFilter(int windowSize) {
		this.windowSize = windowSize;
		this.windowMinusOne = windowSize - 1;
	}


	@Override
	protected float filter(float value, long sampleTime) {
		if (Float.isNaN(getValue())) {
			return value;
		} else {
			return getValue() * windowMinusOne / windowSize + value / windowSize;
		}
	}
}
