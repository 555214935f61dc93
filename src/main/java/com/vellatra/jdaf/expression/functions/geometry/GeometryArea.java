/*
 * Returns the area of one geometry; points and lines yield 0, and a polygon's holes are
 * subtracted, so a 4 by 3 rectangle with a 1 by 1 hole gives 11. Failures become an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class GeometryArea extends AbstractFunction{
	
	public String getName(){return "geometryarea";}
	
	public String getReturnType(){return "double";}
	
	public double evaluateDouble(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
		  Geometry g = GeometryUtil.toGeometry(parm[0]);
		  return g.getArea();
		}
		catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'GeometryArea'. " + e);
		}
	}
}
