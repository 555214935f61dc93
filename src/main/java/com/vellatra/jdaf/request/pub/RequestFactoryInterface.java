/*
 * Builds a SimpleRequest from an operation name, and may throw.
 */
package com.vellatra.jdaf.request.pub;

public interface RequestFactoryInterface {
	SimpleRequest createSimpleRequest(String oprName) throws Exception;
}
