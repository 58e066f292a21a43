/*
 * Runs a three-axis step pipeline. For the first 4 s onSample only counts samples. It then passes
 * the measured rate to onSamplesReady so the subclass can build its stages, closes the chain into
 * accept, and from then on feeds each axis sample into its entry stage. Subclasses build with
 * chainStages, then attachVectorFilter, then appendStage, and must return their peak detector from
 * getPeakDetector.
 */
package com.talsaro.sport.step.pipeline;

import com.talsaro.sport.step.filter.Chainable;
import com.talsaro.sport.step.filter.PeakDetectorFilter;
import com.talsaro.sport.step.filter.SampleSink;
import com.talsaro.sport.step.filter.StepListener;
import com.talsaro.sport.step.filter.Vector3Filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public abstract class BaseStepFilter implements SampleSink {


	protected float minThreshold = Float.NaN;
	protected float maxThreshold = Float.NaN;

	/**
	 * Repeated limits are skipped. Until the pipeline exists the limits are only stored for
	 * onSamplesReady to read, and the NaN start values mean the first call always stores them.
	 */
	public void setThresholds(float thresholdMin, float thresholdMax) {
		if (minThreshold == thresholdMin && maxThreshold == thresholdMax)
			return;
		minThreshold = thresholdMin;
		maxThreshold = thresholdMax;
		if (getPeakDetector() != null)
			getPeakDetector().updateThresholds(thresholdMin, thresholdMax);
	}

	// 计步响应
	private StepListener listener;
	/**
	 * Passed to the peak detector once, when the pipeline is built; setting it later does not
	 * reach the detector.
	 */
	public final void setListener(StepListener stepListener) {
		listener = stepListener;
	}

	private PrintStream logStream;

	/**
	 * 获取日志输出的PrintStream，可能为null。
	 */
	public PrintStream getLogStream() {
		return logStream;
	}


	private boolean initialized = false;

	// sample counting.
	private long firstTs = 0;
	private int sampleCount = 0;

	public void onSample(long timeNs, float sensorX, float sensorY, float sensorZ) {
		if (initialized) {
			// x and y must go first, since the z stage triggers the vector step.
			stage1.accept(sensorX, timeNs);
			stage2.accept(sensorY, timeNs);
			stage3.accept(sensorZ, timeNs);
		} else if (sampleCount == 0) {
			// record first.
			firstTs = timeNs;
			++sampleCount;
		} else {
			++sampleCount;
			// At 50 Hz the sample just past 4 s is about the 202nd, giving 202 / 4 = 50 per
			// second; that triggering sample itself is not filtered.
			if (timeNs - firstTs > 4000000000L) { // 4s
				onSamplesReady(sampleCount / 4);
				connect();
				getPeakDetector().setStepListener(listener);
				if (debug) {
					getPeakDetector().enableRecording();
				}
				initialized = true;
			}
		}
	}

	protected abstract void onSamplesReady(int samplesPerSecond);

	/**
	 * Axis entry stages fed by onSample.
	 */
	private SampleSink stage1 = null, stage2 = null, stage3 = null;
	/**
	 * Current axis tails, where the next chainStages call or the vector filter attaches.
	 */
	private SampleSink lastStage1 = null, lastStage2 = null, lastStage3 = null;
	private Vector3Filter vectorFilter = null;
	/**
	 * Tail of the chain after the vector filter; setNext, appendStage and connect use it, so
	 * attachVectorFilter must come first.
	 */
	private Chainable chainTail = null;
	public boolean debug = false;

	public abstract PeakDetectorFilter getPeakDetector();


	/**
	 * If the file cannot be opened, logStream stays null and logging is off.
	 */
	public BaseStepFilter(File logFile) {
		if (logFile != null) {
			try {
				logStream = new PrintStream(logFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void accept(float value, long timeNs) {
		if (null != logStream)
			logStream.println(value);
	}

	@Override
	public void setNext(SampleSink next) {
		this.chainTail.setNext(next);
	}

	/**
	 * 设置处理三通道采样值的过滤器。首次设置的过滤器作为入口，之后的过滤器串接在上一组过滤器之后。
	 *
	 * @param x x轴采样值的管道，设置后可以通过accept函数接受x轴的采样值。
	 * @param y y轴采样值的管道，设置后可以通过accept函数接受y轴的采样值。
	 * @param z z轴采样值的管道，设置后可以通过accept函数接受z轴的采样值。
	 */
	protected final void chainStages(SampleSink x, SampleSink y, SampleSink z) {
		if (null == stage1) {
			stage1 = x;
			stage2 = y;
			stage3 = z;
		} else {
			lastStage1.setNext(x);
			lastStage2.setNext(y);
			lastStage3.setNext(z);
		}

		lastStage1 = x;
		lastStage2 = y;
		lastStage3 = z;
	}


	/**
	 * 为流水线增加一个向量计算器滤波。向量计算器的轴采用前面已经设置的轴的值。
	 *
	 * @param f - 新的向量计算器
	 */
	protected final void attachVectorFilter(Vector3Filter f) {
		// 一个管道只能连接一个向量过滤器。
		if (null != vectorFilter)
			return;

		// 连接到向量计算器
		vectorFilter = f;
		chainTail = vectorFilter;

		// 向量计算器接收前面各轴最后一个过滤器的输出。
		vectorFilter.connectChannels(lastStage1, lastStage2, lastStage3);
	}

	/**
	 * 为处理流水线添加一个单独的过滤器。
	 */
	protected final void appendStage(SampleSink stage) {
		// 串联到最后一个阶段（可能是向量过滤器）。
		chainTail.setNext(stage);
		chainTail = stage;
	}

	/**
	 * 将流水线末端连接到自身，末端的输出会传入accept。
	 */
	protected final void connect() {
		chainTail.setNext(this);
	}
}
