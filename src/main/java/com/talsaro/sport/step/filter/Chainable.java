/*
 * Lets a stage be linked to the sink that receives its output.
 */
package com.talsaro.sport.step.filter;

public interface Chainable {

	void setNext(SampleSink next);

}
