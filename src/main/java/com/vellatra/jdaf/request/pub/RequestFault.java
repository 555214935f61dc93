/*
 * Holds the details of a request fault: a severity type, a code, a subcode, a text and one
 * throwable. Each can be set in a constructor or through a setter.
 */
package com.vellatra.jdaf.request.pub;

import java.util.Vector;

/**
 * A default implementation of the "RequestFaultInterface".
 * Extend that interface to make tailored error reporting structures.
 * 
 **/
public class RequestFault implements RequestFaultInterface {
	/**
	 * Starts at NO_MESSAGE, so a fault built with the first two constructors is below ERROR. For
	 * such a fault SimpleRequest.isInError returns false, though isValid returns false once the
	 * fault is attached.
	 */
	protected int messageType = JDAFRequestConst.NO_MESSAGE;
	protected String messageCode = null;
	protected String messageSubcode = null;
	protected String messageText = null;
	protected Throwable exception = null;

	public RequestFault() {
	}
	
	public RequestFault(String messageCode, String messageText) {
		this.messageCode = messageCode;
		this.messageText = messageText;
	}

	public RequestFault(
		int messageType, 
		String messageCode, 
		String messageSubcode, 
		String messageText,  
		Throwable exception) 
	{
		this.messageType = messageType;
		this.messageCode = messageCode;
		this.messageSubcode = messageSubcode;
		this.messageText = messageText;
		this.exception = exception;
	}

	public String getMessageCode() {
		return messageCode;
	}
	public String getMessageSubcode() {
		return messageSubcode;
	}
	public String getMessageText() {
		return messageText;
	}
	public int getMessageType() {
		return messageType;
	}

	
	public void setMessageCode(String code) {
		messageCode = code;
	}
	public void setMessageSubcode(String subcode) {
		messageSubcode = subcode;
	}
	public void setMessageText(String text) {
		messageText = text;
	}
	public void setMessageType(int type) { 
		messageType = type;
	}

	public Throwable getException() {
		return exception;
	}
	/**
	 * Puts the stored throwable into a new one-element Vector. Returns null instead of an empty
	 * Vector when no throwable is set.
	 */
	public Vector getExceptions() {
		if (exception == null) return null;
		Vector v = new Vector();
		v.add(exception);
		return v;
	}
	public void setException(Throwable throwable) {
		exception = throwable;
	}




}
