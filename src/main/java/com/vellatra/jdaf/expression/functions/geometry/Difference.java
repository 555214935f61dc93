/*
 * Returns the part of the first geometry not covered by the second, for example a square with a
 * hole when a smaller square inside it is subtracted; missing or unconvertible arguments become an
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Difference extends AbstractFunction{
	
	public String getName(){return "difference";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
			
			Geometry g1 = GeometryUtil.toGeometry(parm[0]);
			Geometry g2 = GeometryUtil.toGeometry(parm[1]);
			return g1.difference(g2);
		}
		catch(Exception e){
			throw new ExprException(ExprException.EVALUATION_ERROR, 
					"Error in geometry function 'Difference'. " + e);
		}
	}
}
