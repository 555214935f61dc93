package com.vellatra.jdaf.request.pub;

/**
 * Create an actual request from a String that may be
 * interpreted by the factory and returned as a
 * migrating Request object.
 * 
 */
public abstract class RequestFactory implements RequestFactoryInterface {

	/**
	 * Default throws. Subclasses that accept numeric operation ids override this.
	 */
	public SimpleRequest createSimpleRequest(long oprId) throws Exception {
			throw new Exception("No CreateSimpleRequest method defined for operation \""+oprId+"\"");
	}

	public SimpleRequest createSimpleRequest(String oprName) throws Exception {
		// Names that are not numeric throw NumberFormatException before reaching the long
		// overload.
		return createSimpleRequest(Long.parseLong(oprName));
	}
}
