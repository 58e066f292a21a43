package com.talsaro.sporti.health.model;

/**
 * Pairs a display name with whether it is currently selected.
 */
public class TextFlag {

    public TextFlag(String name, boolean picked) {
        this.name = name;
        this.selected = picked;
    }

    public String name;
    public boolean selected;
}
