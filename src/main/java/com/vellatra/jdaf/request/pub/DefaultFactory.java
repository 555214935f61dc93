package com.vellatra.jdaf.request.pub;

/**
 * Use when the default operation is to use a "SimpleRequest".
 *
 */
public class DefaultFactory implements RequestFactoryInterface {
	/**
	 * Every request this factory creates uses this same handler name.
	 */
	String handlerName = null;
	public DefaultFactory(String handlerName) {
		this.handlerName = handlerName;
	}

	public SimpleRequest createSimpleRequest(String oprName) throws Exception {
		return new SimpleRequest(handlerName, oprName);
	}

}
