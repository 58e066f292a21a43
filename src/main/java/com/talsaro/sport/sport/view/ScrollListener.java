/*
 * Callbacks for a scroll's start, position updates, stop and reset.
 */
package com.talsaro.sport.sport.view;

public interface ScrollListener {
	public void onStart();
	public void onScroll(int currentX, int currentY);
	public void onStop();
	public void onReset();
}
