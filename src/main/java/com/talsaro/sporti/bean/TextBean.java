/*
 * Serializable holder for a single text value.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;

public class TextBean implements Serializable {
    public String text;
}
