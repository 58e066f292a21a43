package com.talsaro.sport.map.color;

import android.graphics.Color;

public interface ColorPicker {

	public static final int DEFAULT_COLOR = Color.argb(45, 0, 0, 0);

	/**
	 * Maps value in [min, max] to a color.
	 */
	int pickColor(double min, double max, double value);
}
