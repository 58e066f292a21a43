/*
 * Wraps one mutable boolean flag in an object. The flag is set at construction and can be written
 * afterwards.
 */
package com.talsaro.sporti.holder;

public class BooleanHolder {
    public boolean enabled = false;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
