/*
 * Keeps a location listener and calls onAttached each time one is attached while none is held;
 * later attaches only replace it.
 */
package com.talsaro.sport.map.base;

import com.talsaro.sport.health.base.location.GeoLocationListener;

public abstract class BindableTask {
	protected GeoLocationListener listener;

	public final void attach(GeoLocationListener listener) {
		if (this.listener != null) {
			this.listener = listener;
		} else {
			this.listener = listener;
			onAttached();
		}
	}

	protected abstract void onAttached();
}
