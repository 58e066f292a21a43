/*
 * Location service base that starts with ten empty track points and lets subclasses finish setup
 * in setupPoints, keeping the status listener for them.
 */
package com.talsaro.sport.map.base;

import com.talsaro.sport.health.base.entity.run.track.TrackPoint;
import com.talsaro.sport.health.base.location.HealthStatusListener;
import com.talsaro.sport.health.base.location.LocationService;

import java.util.LinkedList;

public abstract class RoutePointBuffer extends LocationService {

	protected LinkedList<TrackPoint> points = new LinkedList<TrackPoint>();
	protected HealthStatusListener callback;

	protected RoutePointBuffer() {
		for (int i = 0; i != 10; i++) {
			TrackPoint idlePoint = new TrackPoint();
			points.add(idlePoint);
		}
		
		// Runs inside this constructor, before subclass field initialisers have run.
		setupPoints();
	}

	@Override
	public void setListener(HealthStatusListener callback) {
		this.callback = callback;
	}
	
	protected abstract void setupPoints();
	
	protected boolean isReady() {
		return true;
	}

}
