/*
 * Checked exception that records the handler, operation and input text of a failed request, with
 * an optional cause that next() returns.
 */
package com.vellatra.jdaf.request.pub;

public class ReqException extends Exception {
	String handler;
	String operation;
	String indata;
	Exception e;

	public ReqException(String handler, String operation, String indata) {
		this.handler = handler;
		this.operation = operation;
		this.indata = indata;
		e = null;
	}
	public ReqException(String handler, String operation, String indata, Exception e) {
		this.handler = handler;
		this.operation = operation;
		this.indata = indata;
		this.e = e;
	}

	public String getHandler() {
		return handler;
	}

	public String getOperation() {
		return operation;
	}

	public String getIndata() {
		return indata;
	}

	public String toString() {
		String s=null;
		if (e != null) {
			s = e.toString();
		}
		return "Handler="+getHandler()+", "+
			   "Opr="+getOperation()+", "+
			   "Indata=\""+getIndata()+"\"";
	}
	/**
	 * Returns the cause passed to the four-argument constructor, or null when the three-argument
	 * constructor was used.
	 */
	public Exception next() {
		return e;
	}
}
