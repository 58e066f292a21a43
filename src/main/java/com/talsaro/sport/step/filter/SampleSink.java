/*
 * A chain stage that receives one value together with its timestamp.
 */
package com.talsaro.sport.step.filter;

public interface SampleSink extends Chainable {

	void accept(float value, long sampleTime);

}
