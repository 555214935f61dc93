package com.vellatra.jdaf.request.pub;

import java.util.List;

/**
 * Creates a RequestFault object embedded in the ordinarylist
 * of error elements from an XSD-validation.
 * 
 */

public class RequestFaultFactory {
	/**
	 * msg becomes the message code. Each error becomes one indented line of the text, and a null
	 * list gives empty text.
	 */
	public static RequestFault createRequestFault(String msg, List errors) {
		StringBuffer sb = null;
		if (errors != null) {
			sb = new StringBuffer();
			int s = errors.size();
			for (int i=0;i<s;i++) {
				sb.append("   ").append(errors.get(i)).append("\n");
			} 
		} 
		return new RequestFault(msg,	(sb != null ? sb.toString() : ""));
	}
	

}
