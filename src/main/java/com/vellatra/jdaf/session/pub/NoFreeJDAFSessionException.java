/*
 * Checked exception that carries only a message string.
 */
package com.vellatra.jdaf.session.pub;

public class NoFreeJDAFSessionException extends Exception {

	public NoFreeJDAFSessionException(String msg) {
		super(msg);
	}

}
