package com.vellatra.jdaf.request.pub;

import com.vellatra.jdaf.pcollection.PCollection;

import java.io.Serializable;

/**
 * The parent class of a "request", supporting both simple and
 * a collection of requests called a cimposite request.
 * Adds a name reference to a request, to be used when passing 
 * output from one request to the next. This name is used like a
 * symbolic reference, and is used as follows:
 * <pre>
 *  Any request can have a name added to it. For simple requests
 *  the name is added to the output collection from the execution
 *  of that request. For composite request this information is 
 *  propagated.
 *  When a request has children, and one of them indicate an output,
 *  this information is propagated toward the parent.
 *  When a CompositeRequest executes as part of a larger composite request,
 *  it returns a PComposite structure as output data.
 *  
 *  The children search routine follows the children in a depth-first 
 *  search, and picks the first occurrence of the name.
 * </pre>
 * 
 * @see com.vellatra.jdaf.request.pub.CompositeRequest
 * @see com.vellatra.jdaf.request.pub.SimpleRequest
 * 
 */

public abstract class Request implements Serializable {
	/**
	 * Symbolic name matched case-insensitively by getRequest(String) during the depth-first
	 * search.
	 */
	protected String name = null;
	protected boolean forceRollback = false;

	public boolean isCompositeRequest() {
		return false;
	}
	public boolean isSimpleRequest() {
		return false;
	}
	public String getName() {
		return name;
	}

	/**
	 * Returns this request or a descendant whose name matches, else null.
	 */
	public abstract Request getRequest(String name);
	public abstract boolean isInError();
	public abstract boolean isValid();
	public abstract PCollection getOutput();
	public abstract RequestFaultInterface getRequestFault();
	
	public void setName(String name) {
		this.name = name;
	}
	
	public abstract void clearInput();
	public abstract void clearOutput();

	public void setForceRollback(boolean allwaysDoRollback) {
		forceRollback = allwaysDoRollback;
	}
	public boolean isForceRollback() {
		return forceRollback;
	}
	/**
	 * Throws ClassCastException unless the request is a SimpleRequest. Check isSimpleRequest
	 * first.
	 */
	public SimpleRequest toSimpleRequest(){
		return (SimpleRequest)this;
	}
	/**
	 * Throws ClassCastException unless the request is a CompositeRequest. Check isCompositeRequest
	 * first.
	 */
	public CompositeRequest toCompositeRequest(){
		return (CompositeRequest)this;
	}
}
