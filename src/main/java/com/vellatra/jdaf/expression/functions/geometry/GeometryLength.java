/*
 * Returns the length of one geometry: a line's total length, a polygon's perimeter including
 * holes, and 0 for points; a 4 by 3 rectangle gives 14. Failures become an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class GeometryLength extends AbstractFunction{
	
	public String getName(){return "geometrylength";}
	
	public String getReturnType(){return "double";}
	
	public double evaluateDouble(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
		  Geometry g = GeometryUtil.toGeometry(parm[0]);
		  return g.getLength();
			
	    }
		catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'GeometryLength'. " + e);
		}
	}
}
