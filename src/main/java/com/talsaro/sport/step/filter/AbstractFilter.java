/*
 * Base for single-value chain stages: accept runs the subclass filter, keeps the result as the
 * current value and pushes it to the next stage if one is set. reset returns the value to NaN.
 */
package com.talsaro.sport.step.filter;

import java.io.PrintStream;

public abstract class AbstractFilter implements SampleSink {

	protected PrintStream logStream;

	protected float value = Float.NaN;

	@Override
	final public void accept(float value, long timeNs) {
		this.value = filter(value, timeNs);
		// A NaN result triggers one more filter call with the same input, and that second result
		// is kept and forwarded even if it is still NaN.
		if (Float.isNaN(this.value))
			this.value = filter(value, timeNs);
		if (null != next)
			next.accept(this.value, timeNs);
	}

	public void setLogStream(PrintStream logStream) {
		this.logStream = logStream;
	}


	protected abstract float filter(float value, long timeNs);


	private SampleSink next;

	@Override
	final public void setNext(SampleSink next) {
		this.next = next;
	}

	public final float getValue() {
		return value;
	}

	/**
	 * 重置一个滤波器的内部记忆、历史数据等。
	 */
	public void reset() {
		this.value = Float.NaN;
	}
}
