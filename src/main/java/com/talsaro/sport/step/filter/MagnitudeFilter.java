/*
 * Combines three axis values into the vector length sqrt(x²+y²+z²), so 3, 4, 0 gives 5.
 */
package com.talsaro.sport.step.filter;

public class MagnitudeFilter extends Vector3Filter {

	@Override
	protected float combine(float x, float y, float z) {
		double sum = (x * x) + (y * y) + (z * z);
		if (logStream != null) logStream.print("sum:" + sum);
		return (float) Math.sqrt(sum);
	}
}
