package com.talsaro.sport.map.color;

import android.graphics.Color;

public interface ColorPicker {

	public static final int DEFAULT_COLOR = Color.argb(45, 0, 0, 0);

	/**
	 * Maps value in [range, max] to a color; range is the lower bound.
	 */
	int pickColor(double range, double max, double value);
}
