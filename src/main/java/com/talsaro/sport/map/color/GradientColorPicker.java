package com.talsaro.sport.map.color;

import android.graphics.Color;

import java.util.ArrayList;

public class GradientColorPicker implements ColorPicker {

	/**
	 * Shared by all instances and appended to by every constructor; pickColor reads only indices 0
	 * to 63.
	 */
	public static final ArrayList<Integer> COLORS = new ArrayList<>();

	// two gradient segments of 32 colors each
	public GradientColorPicker() {
		for (int i = 0; i < 32; i++) {
			COLORS.add(Color.argb(255, (int) (213 - 1.94f * i), (int) (0 + 6.56f * i),
					(int) (0 + 0.625f * i)));
		}

		for (int i = 0; i < 32; i++) {
			COLORS.add(Color.argb(255, (int) (151 - 3.53f * i), (int) (210 - 3.78f * i),
					(int) (20 + 6.72f * i)));
		}
	}

	@Override
	public int pickColor(double min, double max, double value) {
		// Example: min 2, max 6 and value 5 give 0.75*64 = 48. A value equal to max gives 64,
		// which is clamped to 63.
		int index = (int) (((value - min) / (max - min)) * 64);
		if (index < 0) {
			index = 0;
		}
		if (index >= 64) {
			index = 63;
		}

		return COLORS.get(index);
	}

}
