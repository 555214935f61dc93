/*
 * Returns the centroid point of a single geometry argument; a missing argument or a failing
 * conversion is caught and rethrown as an evaluation ExprException naming the function.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Centroid extends AbstractFunction{

	public String getName(){return "centroid";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
		  Geometry g = GeometryUtil.toGeometry(parm[0]);
		  return g.getCentroid();
	    }
	    catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'Centroid'. " + e);
	    }
	}
}
