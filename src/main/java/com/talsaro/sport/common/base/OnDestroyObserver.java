/*
 * Declares a single onDestroy() callback with no arguments or result.
 */
package com.talsaro.sport.common.base;

public interface OnDestroyObserver {
	void onDestroy();
}
