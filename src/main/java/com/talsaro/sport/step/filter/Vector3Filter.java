/*
 * Merges three per-axis chains into one value stream. connectChannels hangs a capturing sink on
 * each axis stage, and the z sink triggers onVector with the latest x and y. The combine result is
 * stored and sent to the next sink. Samples must therefore arrive in x, y, z order, and a z value
 * is paired with whatever x and y arrived last.
 */
package com.talsaro.sport.step.filter;

import java.io.PrintStream;

/**
 * 三维向量过滤器。
 */
public abstract class Vector3Filter implements Chainable {

	protected SampleSink next;
	protected PrintStream logStream;
	private float xValue, yValue, zValue;

	@Override
	public void setNext(SampleSink next) {
		this.next = next;
	}

	/**
	 * The capture sinks ignore setNext, so nothing can be chained after an axis once it is
	 * connected here.
	 */
	public final void connectChannels(SampleSink x, SampleSink y, SampleSink z) {
		x.setNext(new SampleSink() {
			@Override
			public void accept(float value, long sampleTime) {
				xValue = value;
			}

			@Override
			public void setNext(SampleSink nextFilter) {

			}
		});
		y.setNext(new SampleSink() {
			@Override
			public void accept(float value, long sampleTime) {
				yValue = value;
			}

			@Override
			public void setNext(SampleSink nextFilter) {

			}
		});
		z.setNext(new SampleSink() {
			@Override
			public void accept(float value, long sampleTime) {
				zValue = value;
				onVector(xValue, yValue, zValue, sampleTime);
			}

			@Override
			public void setNext(SampleSink nextFilter) {

			}
		});
	}

	StringBuilder lb = new StringBuilder();
	public final void onVector(float x, float y, float z, long time) {
		if (null != logStream) {
			lb.delete(0, lb.length());
			lb.append(x).append(',').append(y).append(',').append(z);
			logStream.println(lb.toString());
		}

		lastMagnitude = combine(x, y, z);

		if (null != next)
			next.accept(lastMagnitude, time);
	}

	protected abstract float combine(float x, float y, float z);

	protected float lastMagnitude = Float.NaN;
}
