/*
 * Declares a single release() method with no arguments or result.
 */
package com.talsaro.sport.common.base;

public interface ReleaseAble {
	void release();
}
