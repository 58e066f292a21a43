/*
 * Callback that receives the loading dialog's show count when its timeout fires.
 */
package com.talsaro.sport.health.view.dialog;

public interface TimeoutListener {
	public void onTimeout(int showCount);
}
