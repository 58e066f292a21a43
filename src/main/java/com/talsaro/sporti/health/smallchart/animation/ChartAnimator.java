/*
 * Runs a ValueAnimator from 0 to a target and passes each frame to the supplied update listener,
 * decelerating unless another interpolator is given.
 */
package com.talsaro.sporti.health.smallchart.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class ChartAnimator {

	public ChartAnimator(ValueAnimator.AnimatorUpdateListener updateListener, TimeInterpolator interpolator) {
		this.updateListener = updateListener;
		this.interpolator = interpolator;
	}
	
	public ChartAnimator(ValueAnimator.AnimatorUpdateListener updateListener) {
		this(updateListener, new DecelerateInterpolator());
	}

	/**
	 * When no run is active, including the first call, builds a new animator with the given
	 * duration and target. During a run it cancels and restarts the current animator, which keeps
	 * its earlier duration and target.
	 */
	public void animateTo(long duration, float degrees) {
		if(animator != null && animator.isRunning()) {
			animator.cancel();
			animator.start();
		} else {
			animator = ValueAnimator.ofFloat(0.0f, degrees).setDuration(duration);
			animator.setInterpolator(interpolator);
			animator.addUpdateListener(updateListener);
			animator.start();
		}
	}
	
	private TimeInterpolator interpolator;
	private ValueAnimator.AnimatorUpdateListener updateListener;
	private ValueAnimator animator = new ValueAnimator();
}
