/*
 * Returns the shortest distance between two geometries, zero when they touch or overlap; for
 * POINT(0 0) and POINT(3 4) it gives 5. Only the cause's message is kept in the rethrown
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Distance extends AbstractFunction{

	public String getName(){return "distance";}
	
	public String getReturnType(){return "double";}
	
	public double evaluateDouble(Object[] parm, ValueInterface v)
	throws ExprException{
		try{
		  Geometry g1 = GeometryUtil.toGeometry(parm[0]);
		  Geometry g2 = GeometryUtil.toGeometry(parm[1]);
		  return g1.distance(g2);
	    }
	    catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'IsWithninDistance'. " + e.getMessage());
	    }
	}
}
