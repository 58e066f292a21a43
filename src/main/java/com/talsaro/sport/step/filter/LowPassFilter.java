/*
 * Subtracts a running average (0.8 old, 0.2 new) from each value, so a constant input of 10 gives
 * 8 and then 6.4.
 */
package com.talsaro.sport.step.filter;

public class LowPassFilter extends AbstractFilter {

	private float acc = 0;

	@Override
	protected float filter(float value, long sampleTime) {
		acc = acc * 0.8f + value * (1 - 0.8f);
		return value - acc;
	}

	@Override
	public void reset() {
		super.reset();
		acc = 0;
	}
}
