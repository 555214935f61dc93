/*
 * Returns the convex hull of one geometry, the smallest convex shape covering it; for collinear
 * points this is a line and for a single point a point. Failures become an evaluation
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class ConvexHullFunction extends AbstractFunction{

	public String getName(){return "convexhull";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	/**
	 * The function takes a geometry as arguments.
	 * Compute Convex hull.
	 */
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
			  Geometry g = GeometryUtil.toGeometry(parm[0]);
			  return g.convexHull();
		  }
		  catch(Exception e){
			throw new ExprException(ExprException.EVALUATION_ERROR, 
				"Function ConcaveHull: Error when computing convex hull of geometry: '" + e + "'");
		  }
	}
}
