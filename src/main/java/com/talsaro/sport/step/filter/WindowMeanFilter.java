/*
 * Plain mean of the last windowSize values, kept with a running sum; with window 3, inputs 1, 2, 3
 * and 6 give 1, 1.5, 2 and then 11/3.
 */
package com.talsaro.sport.step.filter;

import java.util.LinkedList;

public class WindowMeanFilter extends AbstractFilter {

	LinkedList<Float> window = new LinkedList<Float>();
	private float sum = 0;
	private int windowSize;


	public WindowMeanFilter(int windowSize) {
		this.windowSize = windowSize;
	}

	@Override
	protected float filter(float value, long sampleTime) {
		sum += value;
		window.addLast(value);
		if (window.size() > windowSize) {
			sum -= window.pollFirst();
		}
		return sum / window.size();
	}

	@Override
	public void reset() {
		super.reset();
		window.clear();
		sum = 0;
	}
}
