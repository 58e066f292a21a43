/*
 * Plain mutable holder of one sample's time, three axis values and accuracy.
 */
package com.talsaro.stepdetector;

/**
 * One accelerometer sample handed to the native step counter.
 */
public class SenEvent {
    public long tm;
    public float x;
    public float y;
    public float z;
    public int accuracy;
}
