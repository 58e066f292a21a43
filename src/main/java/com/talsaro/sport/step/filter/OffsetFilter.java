/*
 * Adds a fixed offset to every value; the no-argument constructor uses 9.0, so 1.5 becomes 10.5.
 */
package com.talsaro.sport.step.filter;

/**
 * 在输入值上加一个固定的偏移值。
 *
 */
public class OffsetFilter extends AbstractFilter {


	private final float offset;

	public OffsetFilter(float offset) {
		this.offset = offset;
	}

	public OffsetFilter() {
		this.offset = 9.0f;
	}

	@Override
	protected float filter(float value, long timeNs) {
		return value + offset;
	}
}
