/*
 * Tests whether the first of two geometries lies within the second, using JTS Geometry.within;
 * order matters, so within(a, b) is not within(b, a).
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Begrænser sig til de case hvor den ene geometri er indenfor en anden
 *
 */
public class Within extends AbstractFunction {

	public Within() {
		super();
	}

	public String getName() {
		return "within";
	}

	public String getReturnType() {
		return "boolean";
	}

	public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
		try {
			Geometry[] g = GeometryUtil.getGeometries(parm);
			// Unlike Touches, a null geometry is not answered with false. The resulting exception
			// is reported as an evaluation error built from getMessage() alone.
			return g[0].within(g[1]);
		} catch (Exception e) {
			throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'within'. "+e.getMessage());
		}
	}
}
