/*
 * Answers whether two geometries touch, that is, share boundary points while their interiors do
 * not intersect, using JTS Geometry.touches.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Checker to geometrier for at skære hinanden tangentielt
 *
 */
public class Touches extends AbstractFunction {

	public Touches() {
		super();
	}

	public String getName() {
		return "touches";
	}

	public String getReturnType() {
		return "boolean";
	}

	public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
		try {
			Geometry[] g = GeometryUtil.getGeometries(parm);
			// A null on either side gives false rather than an error. Any exception from fetching
			// the geometries or from the test is rethrown as an evaluation error that includes
			// that exception's text.
			if (g[0]==null || g[1]==null)
				return false;
			return g[0].touches(g[1]);
		} catch (Exception e) {
			throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'Touches'. "+e);
		}
	}
}
