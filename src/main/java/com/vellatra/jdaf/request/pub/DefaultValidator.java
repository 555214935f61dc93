/*
 * Validator that accepts every request whatever its contents.
 */
package com.vellatra.jdaf.request.pub;

public class DefaultValidator implements RequestValidator {
	public boolean isValid(SimpleRequest req) {
		return true;
	}
}
