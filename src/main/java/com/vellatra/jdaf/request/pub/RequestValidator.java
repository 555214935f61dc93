package com.vellatra.jdaf.request.pub;

import java.io.Serializable;

/**
 * Interface that all validators must support.<br> 
 * 
 * @see com.vellatra.jdaf.request.pub.SimpleRequest
 */
public interface RequestValidator extends Serializable {
	/**
	 * Called from SimpleRequest.isValid only when the request has no fault.
	 */
	boolean isValid(SimpleRequest req);
}
