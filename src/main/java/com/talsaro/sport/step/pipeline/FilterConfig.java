package com.talsaro.sport.step.pipeline;

/**
 * A plain settings holder filled in onSamplesReady, with no defaults and no range checks.
 */
public class FilterConfig {

	public int windowSize; //平滑的窗口大小

	public int historyLength; // 保存的历史数据长度

	public float initialThreshold; // 初始的波峰阈值

	public float minThreshold; // 波峰检测的最小阈值

	public float maxThreshold; // 波峰检测的最大阈值
}
