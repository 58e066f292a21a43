package com.talsaro.sport.sport.run.inner;

/**
 * Callback interface for indoor run.
 * Receives updates from the step counting service.
 */
public interface IndoorRunCallback {

  /**
   * Called when distance is updated during indoor run.
   *
   * @param distanceMeters Current distance in meters
   */
  void onDistanceUpdate(float distanceMeters);

  /**
   * Called when elapsed time is updated.
   *
   * @param timeSeconds Current elapsed time in seconds
   */
  void onTimeUpdate(int timeSeconds);

  /**
   * Called when the indoor run should be stopped.
   */
  void onStopRequested();
}
