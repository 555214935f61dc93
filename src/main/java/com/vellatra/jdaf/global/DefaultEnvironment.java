package com.vellatra.jdaf.global;

import java.io.IOException;

/**
 * Gives the OS environment variables to Parameters as a fallback for parameters.
 */
public class DefaultEnvironment {
	private static DefaultEnvironment instance = null;

	public DefaultEnvironment() throws IOException {
	}

	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized DefaultEnvironment getInstance() throws IOException {
		if (instance == null) instance = new DefaultEnvironment();
		return instance;
	}

	/**
	 * Returns the value of the OS environment variable, or null if it is not set.
	 */
	public String getProperty(String name) {
		return System.getenv(name);
	}
}
