/*
 * Declares a single operation that yields a PCollection with no arguments.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.PCollection;

public interface RowAlgorithm {
	public PCollection execute();
}
