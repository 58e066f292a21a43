package com.talsaro.sporti.api;

/**
 * Holds one piece of text with its colour and bold flag; length is taken at construction, so null
 * text throws.
 */
public class StyledSegment {
    public String text;
    public int color;
    public int length;
    public boolean bold;


    public StyledSegment(String text, int color, boolean bold) {
        this.text = text;
        this.color = color;
        this.length = text.length();
        this.bold = bold;
    }



}
