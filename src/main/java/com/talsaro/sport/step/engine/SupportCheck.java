/*
 * Provides a static check that returns true unconditionally.
 */
package com.talsaro.sport.step.engine;

public class SupportCheck {

	public static boolean alwaysTrue()
	{
		return true;
	}
}
