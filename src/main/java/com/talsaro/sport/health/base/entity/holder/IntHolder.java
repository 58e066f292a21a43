/*
 * Mutable wrapper around a single int that callers can update in place.
 */
package com.talsaro.sport.health.base.entity.holder;

public class IntHolder {
    public int value;
    public IntHolder(int value) {
        this.value = value;
    }
}
