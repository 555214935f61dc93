/*
 * Grows or shrinks a geometry by a distance, and returns the input instance itself when the
 * distance is zero.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

/**
 * If input is zero then input geometry is returned.
 *
 */
public class Buffer extends AbstractFunction{

	public String getName(){return "buffer";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException{
		try{
			if(parm.length < 2)
				throw new Exception("Geometry and distance parameter expected");
			if(parm[0] == null)
				throw new Exception("Geometry is null");
			Geometry g = GeometryUtil.toGeometry(parm[0]);
			// The distance must arrive as a Double; an Integer or null fails the cast or unboxing
			// and is reported as an ExprException. A negative distance shrinks areal geometries.
			Double d = (Double) parm[1];
		    if(d == 0)
		    	return g;
			return g.buffer(d);
		}
	    catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'Buffer'. " + e);
		}
	}
}
