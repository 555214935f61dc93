/*
 * Adds nothing to DefaultEnvironment; its constructor only calls the superclass one.
 */
package com.vellatra.jdaf.global;

import java.io.IOException;

public class WindowsEnvironment extends DefaultEnvironment {
	public WindowsEnvironment() throws IOException {
		super();
	}
}
