/*
 * Declares a single cancel() method with no arguments or result.
 */
package com.talsaro.sport.common.base;

public interface CancelAble {
	void cancel();
}
