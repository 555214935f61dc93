package com.vellatra.jdaf.request.pub;

import java.io.Serializable;
import java.util.Vector;

/**
 * Interface fault objects in JDAF.<br>
 * Extend to make a tailored fault object.
 * 
 */
public interface RequestFaultInterface extends Serializable {
	String getMessageCode();
	String getMessageSubcode();
	String getMessageText();
	int getMessageType();

	void setMessageCode(String code);
	void setMessageSubcode(String subcode);
	void setMessageText(String text);
	void setMessageType(int type);

	/**
	 * Single cause. getExceptions wraps it for callers that expect a list.
	 */
	Throwable getException();
	Vector getExceptions();
	void setException(Throwable throwable);
}
