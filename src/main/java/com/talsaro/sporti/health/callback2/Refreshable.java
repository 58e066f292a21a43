package com.talsaro.sporti.health.callback2;

/**
 * Told when the feedback has been submitted.
 */
public interface Refreshable {
    void onFeedbackSubmitted();
}
