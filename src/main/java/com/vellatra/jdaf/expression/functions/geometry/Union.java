/*
 * Merges any number of geometry arguments into one by repeated JTS union, and a main method prints
 * the union of three WKT polygons.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Slår geometrier sammen
 *
 */
public class Union extends AbstractFunction {
	
	public Union() {
		super();
	}

	public String getName() {
		return "union";
	}

	public String getReturnType() {
		return "com.vividsolutions.jts.geo.Geometry";
	}

	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException {
		try {
			Geometry result = null;
			// This is a left fold, so union(a, b, c) is computed as (a ∪ b) ∪ c. With no arguments
			// the loop never runs and null is returned.
			for (int i=0;i<parm.length;i++) {
				Geometry g = GeometryUtil.toGeometry(parm[i]);
				// While the running result is still null, the next converted argument replaces it,
				// so leading null arguments are skipped.
				if (result!=null)
					result = result.union(g);
				else
					result = g;
			}
			return result;
		} catch (Exception e) {
			throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'Union'. "+e);
		}
	}
	
	public static void main(String[] args) throws Exception {
		Union u = new Union();
		// The first two polygons overlap near the origin, while the third lies apart from both at
		// (20,20).
		String[] arg = {
			"POLYGON((0 0, 0 1, 1 1, 1 0, 0 0))",
			"POLYGON((0 0, 10 11, 11 11, 11 10, 0 0))",
			"POLYGON((20 20, 20 21, 21 21, 21 20, 20 20))"
		};
		System.out.println(u.evaluateGeometry(arg, null));
	}
}
