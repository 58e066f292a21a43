/*
 * Receives step counts, which can exceed one when held-back steps are released.
 */
package com.talsaro.sport.step.filter;

/**
 * 计步的监听器。
 * 负责接受步伐的响应
 */
public interface StepListener {

	void onStep(int steps);
}
