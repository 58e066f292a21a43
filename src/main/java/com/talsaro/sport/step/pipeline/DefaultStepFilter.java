/*
 * Builds the standard pipeline once the sample rate is known. Each axis gets a running-average
 * subtraction, an offset of 10 and a moving average. These feed the vector length, a 10-value
 * window mean and the peak detector. Thresholds stored earlier replace the defaults 0.26 and 1.5.
 */
package com.talsaro.sport.step.pipeline;

import com.talsaro.sport.step.filter.LowPassFilter;
import com.talsaro.sport.step.filter.MagnitudeFilter;
import com.talsaro.sport.step.filter.MovingAverageFilter;
import com.talsaro.sport.step.filter.OffsetFilter;
import com.talsaro.sport.step.filter.PeakDetectorFilter;
import com.talsaro.sport.step.filter.WindowMeanFilter;

import java.io.File;

/**
 * 默认的计步滤波器。
 */
public class DefaultStepFilter extends BaseStepFilter {

	private PeakDetectorFilter peakDetector;

	public DefaultStepFilter(File logFile) {
		super(logFile);
	}

	@Override
	protected void onSamplesReady(int fs) {
		FilterConfig fc = new FilterConfig();
		fc.minThreshold = 0.26f;
		fc.maxThreshold = 1.5f;
		// Only the minimum is checked for NaN, because setThresholds always stores both limits
		// together.
		if (!Float.isNaN(minThreshold)) {
			fc.minThreshold = minThreshold;
			fc.maxThreshold = maxThreshold;
		}

		// For example, 50 samples per second gives a smoothing window of 16.
		fc.windowSize = fs / 3; // 采样频率的1/3。
		fc.historyLength = 10; // 权值窗口大小。
		fc.initialThreshold = fc.minThreshold; // 初始波峰放到最小阈值上，便于捕捉波峰。

		OffsetFilter os1 = new OffsetFilter(10), os2 = new OffsetFilter(10), os3 = new OffsetFilter(10);
		MovingAverageFilter sm1 = new MovingAverageFilter(fc.windowSize), sm2 = new MovingAverageFilter(fc.windowSize), sm3 = new MovingAverageFilter(fc.windowSize);

		chainStages(new LowPassFilter(), new LowPassFilter(), new LowPassFilter());
		chainStages(os1, os2, os3);
		chainStages(sm1, sm2, sm3);

		attachVectorFilter(new MagnitudeFilter());

		appendStage(new WindowMeanFilter(fc.historyLength));
		peakDetector = new PeakDetectorFilter(fc.initialThreshold, fc.minThreshold, fc.maxThreshold, fs);
		peakDetector.setLogStream(getLogStream());
		appendStage(peakDetector);
	}

	@Override
	public PeakDetectorFilter getPeakDetector() {
		return peakDetector;
	}
}
