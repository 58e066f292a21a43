/*
 * A plain pair of an integer value and its display text.
 */
package com.talsaro.sporti.bean;

public class OptionItem {
    public int value;
    public String text;
}
