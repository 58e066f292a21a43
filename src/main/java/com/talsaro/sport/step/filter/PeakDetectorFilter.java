/*
 * Turns the smoothed magnitude into step events. filter passes every sample on unchanged after
 * handing it to a WaveDetector, which holds the adaptive threshold and calls onWave with each wave
 * height. onWave picks candidate steps, and countStep applies timing rules before calling the step
 * listener: it restarts warm-up after a gap over 2 s, holds back the first waves and enforces a
 * minimum spacing between steps. reset clears this state together with the detector's.
 */
package com.talsaro.sport.step.filter;

import java.io.PrintStream;
import java.util.LinkedList;

public class PeakDetectorFilter extends AbstractFilter implements WaveDetector.WaveListener {
	private StepListener stepListener;
	private WaveDetector waveDetector;
	private LinkedList<Sample> samples;
	private boolean warmedUp = false;
	private int warmupCount = 0;
	private long lastSampleTs = 0;
	private long lastStepTs = 0;

	private static class Sample {
		private final float value;
		private final long timestamp;

		Sample(long timeNs, float value) {
			this.value = value;
			this.timestamp = timeNs;
		}
	}

	public PeakDetectorFilter(float threshold, float minThreshold, float maxThreshold, int fs) {
		waveDetector = new WaveDetector(threshold, minThreshold, maxThreshold);
		waveDetector.setListener(this);
	}

	/**
	 * 调整阈值。可能会引起滤波器内部记忆数据的重置。
	 */
	public void updateThresholds(float min, float max) {
		// The detector's current threshold is kept as its new starting value while the limits
		// change.
		float v = waveDetector.getValue();
		waveDetector.reconfigure(v, min, max);
	}


	@Override
	public void setLogStream(PrintStream logStream) {
		super.setLogStream(logStream);
		waveDetector.setLogStream(logStream);
	}


	/**
	 * After a gap over 2 s the wave only restarts the warm-up. The next wave is held back, and the
	 * third is reported as 3 steps at once to cover the held-back ones.
	 */
	private void countStep(float value, long timeNs) {
		long diffTime = timeNs - lastSampleTs;
		if (diffTime > 2000000000L) {
			warmedUp = false;
			warmupCount = 1;
			lastSampleTs = timeNs;
			if (logStream != null) logStream.println("\t\t\t\t time long first");
			return;
		} else {
			lastSampleTs = timeNs;
		}

		int lSteps = 1;
		if (!warmedUp) {
			warmupCount++;
			if (warmupCount < 3) {
				if (logStream != null) logStream.println("\t\t\t\t time long second");
				return;
			} else {
				warmedUp = true;
				lSteps = 3;
			}
		}

		// Candidates less than 333 333 344 ns after the last counted step are dropped, which caps
		// the rate near three per second; lastSampleTs has already moved by this point.
		if (timeNs - lastStepTs < 333333344L) {
			if (logStream != null) logStream.println("\t\t\t\t time small");
			return;
		} else {
			lastStepTs = timeNs;
		}

		// set step sum.
		if (null != stepListener) {
			if (counting) {
				stepTotal += lSteps;
			}
			stepListener.onStep(lSteps);
		}

		if (logStream != null) logStream.println("\t\t\t\t" + "step:" + ", v:" + value + ", th:" + waveDetector.getValue());
	}


	/**
	 * 接收平滑后的加速度模值并交给波浪检测器，原值直接输出。
	 */
	@Override
	protected float filter(float value, long timeNs) {
		// Samples are kept only after enableRecording, which also creates the list.
		if (recording) {
			samples.addLast(new Sample(timeNs, value));
		}
		waveDetector.accept(value, timeNs);
		return value;
	}

	public void setStepListener(StepListener stepListener) {
		this.stepListener = stepListener;
	}


	private boolean rising = false;
	private boolean wasRising = false;
	private float prevValue = 0;
	private float lastValue = 0;

	/**
	 * A wave is a candidate when its height alone beats the threshold. If neither of the last two
	 * waves was a candidate, it also qualifies when its height plus the height two waves back
	 * beats the threshold: with threshold 0.5, a height of 0.3 two waves back and a height of
	 * 0.25, the sum is 0.55 and the wave counts.
	 */
	@Override
	public void onWave(float peak, long timeNs) {
		// multiple requirement.
		if (!rising && !wasRising
				&& prevValue + peak > waveDetector.getValue()) {
			countStep(peak, timeNs);
			prevValue = lastValue;
			wasRising = rising;
			rising = true;
			lastValue = peak;
			if (logStream != null) logStream.println("\t\t\t\t continue wave:" + (prevValue + peak));
			return;
		}


		prevValue = lastValue;
		wasRising = rising;
		lastValue = peak;

		if (peak > waveDetector.getValue()) {
			countStep(peak, timeNs);
			rising = true;
		} else {
			rising = false;
		}
	}

	private boolean recording = false;

	public void enableRecording() {
		recording = true;
		samples = new LinkedList<Sample>();
	}

	private boolean counting = false;
	private int stepTotal = 0;

	@Override
	public void reset() {
		// The next wave after a reset starts a fresh warm-up; the listener and any recorded
		// samples stay.
		super.reset();
		waveDetector.reset();
		lastSampleTs = 0;
		stepTotal = 0;
		warmedUp = false;
		warmupCount = 0;
		lastStepTs = 0;

		lastValue = 0;
		prevValue = 0;
		rising = false;
		wasRising = false;
	}
}
