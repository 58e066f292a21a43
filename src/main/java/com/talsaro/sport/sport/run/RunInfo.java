/*
 * Holds a single public mutable string value and has no behaviour of its own.
 */
package com.talsaro.sport.sport.run;

public class RunInfo {

    public String value;
}
