/*
 * Exposes the common-interior-point test under the shorter function name cip.
 */
package com.vellatra.jdaf.expression.functions.geometry;

/**
 * Run CommonInteriorPoint()
 *
 */
public class CIP extends CommonInteriorPoint{
	
	public String getName(){return "cip";}
}
