/*
 * Computes a hull around a geometry with the concave hull library: with a second argument it
 * builds a concave hull at that alpha, otherwise a snap hull. Any failure becomes an evaluation
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

import org.geodelivery.jap.concavehull.ConcaveHull;
import org.geodelivery.jap.concavehull.SnapHull;

public class ConcaveHullFunction extends AbstractFunction{

	public String getName(){return "concavehull";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	/**
	 * The function takes a geometry and an optional double as arguments.
	 * With the double a concave hull is computed, otherwise a snap hull.
	 */
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
			  Geometry g = GeometryUtil.toGeometry(parm[0]);
			  if ( parm.length > 1 ) {
				  ConcaveHull ch = null;
				  // The alpha must be a Double, so an integer argument fails the cast; it is
				  // combined with the medium threshold heuristic.
				  double alpha = (Double)parm[1];
				  ch = new ConcaveHull( ConcaveHull.ThresholdHeuristic.MED, alpha);
				  return ch.transform( g );
			  }
			  else {
				  SnapHull sh = null;
				  // With only one argument the snap hull runs with its default settings.
				  sh = new SnapHull();
				  return sh.transform( g );
			  }			  
		  }
		  catch(Exception e){
			throw new ExprException(ExprException.EVALUATION_ERROR, 
				"Function ConcaveHull: Error when computing concave hull of geometry: '" + e + "'");
		  }
	}
}
