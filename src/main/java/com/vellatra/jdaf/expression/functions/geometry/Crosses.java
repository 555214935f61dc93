/*
 * Tests whether the first of two geometries crosses the second, using the JTS crosses predicate.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Crosses extends AbstractFunction{
	
	public String getName(){return "crosses";}
	
	public String getReturnType(){return "boolean";}
	
	public boolean evaluateBoolean(Object[] parm, ValueInterface v)
	throws ExprException{
		try{
		  Geometry[] g = GeometryUtil.getGeometries(parm);
		  // A null on either side returns false rather than failing; conversion or predicate
		  // errors are rethrown as an ExprException.
		  if( g[0] == null || g[1] == null ) return false;
		  return g[0].crosses( g[1] );
        }
        catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'Crosses'. " + e);
		}
	}
}
