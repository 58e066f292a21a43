/*
 * Tracks the input as alternating up and down runs. Each time the direction reverses by more than
 * 0.04, it emits the wave height, max minus min, to its listener. Half of each height, clamped to
 * the limits, is smoothed by a 9-value moving average into an adaptive threshold, and filter
 * returns that threshold as this stage's value. The first reversal after construction or reset is
 * swallowed.
 */
package com.talsaro.sport.step.filter;

/**
 * 波浪检测器。
 *
 */
public class WaveDetector extends AbstractFilter {


	private enum Direction {
		kDown, kUp, kNone
	}

	float minThreshold;
	float maxThreshold;

	private Direction direction = Direction.kNone;
	private WaveListener listener;
	private float threshold;
	private float minValue = Float.NaN;
	private float maxValue = Float.NaN;
	// 第一次不检测波谷波峰。
	private boolean first = true;
	private AbstractFilter thresholdFilter;

	public WaveDetector(float threshold, float minThreshold, float maxThreshold) {
		this.threshold = threshold;
		this.minThreshold = minThreshold;
		this.maxThreshold = maxThreshold;
		thresholdFilter = new MovingAverageFilter(9);
		// Seeding the average with the given threshold makes it the output before any wave has
		// been seen.
		thresholdFilter.accept(this.threshold, 0);
	}

	public void reconfigure(float threshold, float min, float max) {
		this.threshold = threshold;
		this.minThreshold = min;
		this.maxThreshold = max;
		// reset empties the threshold average, which is why it has to be seeded again after this
		// call.
		reset();
		// 以阈值作为阈值滤波器的初始值。
		thresholdFilter.accept(this.threshold, 0);
	}

	@Override
	public void reset() {
		super.reset();
		thresholdFilter.reset();
		minValue = Float.NaN;
		maxValue = Float.NaN;
		direction = Direction.kNone;
		first = true;
	}

	/**
	 * With a height of 1.0, t is 0.5 and stays there within limits 0.26 and 1.5. From a previous
	 * threshold of 0.26 the average becomes 0.26·8/9 + 0.5/9 ≈ 0.287.
	 */
	private void emitWave(float peak, long timeNs) {
		if (first) {
			first = false;
			return;
		}
		if (logStream != null) logStream.println("\tnew wave:" + peak + ", direction:" + direction + ", min:" + minValue + ", max:" + maxValue);

		// 将新阈值限制在上下限之间。
		float t = peak / 2;
		if (t < minThreshold) t = minThreshold;
		if (t > maxThreshold) t = maxThreshold;
		thresholdFilter.accept(t, timeNs);
		value = thresholdFilter.value;
		if (logStream != null) logStream.println("\tnew threshold:" + thresholdFilter.getValue());

		if (null != listener) {
			listener.onWave(peak, timeNs);
		}
	}


	public void setListener(WaveListener listener) {
		this.listener = listener;
	}

	@Override
	protected float filter(float value, long timeNs) {
		switch (direction) {
			case kNone:
				// The first sample only seeds min and max; the second sample picks the starting
				// direction, with an equal value counting as up.
				if (Float.isNaN(minValue)) {
					minValue = maxValue = value;
				} else {
					if (value < minValue) {
						direction = Direction.kDown;
						minValue = value;
					} else {
						direction = Direction.kUp;
						maxValue = value;
					}
				}
				break;
			case kDown:
				// Within a down run a new low extends the run, and a rise of more than 0.04 above
				// the low ends it: after a low of 9.80, a value of 9.83 continues the run, while
				// 9.85 emits max minus min.
				if (value < minValue) {
					minValue = value;
				} else if (value - minValue > 0.04f) {
					emitWave(maxValue - minValue, timeNs);

					direction = Direction.kUp;
					maxValue = value;
				}
				break;
			case kUp:
				if (value > maxValue) {
					maxValue = value;
				} else if (maxValue - value > 0.04f) {
					emitWave(maxValue - minValue, timeNs);

					direction = Direction.kDown;
					minValue = value;
				}
				break;
		}
		return thresholdFilter.getValue();
	}

	public interface WaveListener {
		public void onWave(float peak, long timeNs);
	}


}
