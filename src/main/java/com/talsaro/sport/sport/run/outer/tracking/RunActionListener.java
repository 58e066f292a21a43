/*
 * Declares a callback, onEvent, that carries no arguments to whoever implements it.
 */
package com.talsaro.sport.sport.run.outer.tracking;

public interface RunActionListener {
    void onEvent();
}
