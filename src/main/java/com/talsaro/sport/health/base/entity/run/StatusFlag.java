/*
 * Pairs a text label with a boolean enabled flag, both public and mutable.
 */
package com.talsaro.sport.health.base.entity.run;

public class StatusFlag {
    public String label;
    public boolean enabled;
    public StatusFlag(String label,boolean enabled){
        this.label = label;
        this.enabled = enabled;
    }
}
