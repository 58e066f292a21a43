package com.talsaro.stepdetector;

/**
 * Parameters handed to the native step counter; the library's defaults are used.
 */
public class StepParams {
}
