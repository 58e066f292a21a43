package com.talsaro.sporti.health.callback2;

/**
 * Asks the implementer to reload what it shows.
 */
public interface Refreshable {
    void refresh();
}
