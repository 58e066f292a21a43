package com.talsaro.sport.health.view;

/**
 * Listener notified when an item of a WheelView is clicked.
 */
public interface WheelClickListener {
	
	/**
	 * Callback method to be invoked when the wheel item clicked
	 * @param wheel the wheel view
	 * @param index the item index
	 */
	void onClicked(WheelView wheel, int index);

}
