/*
 * Tests two geometries for equality and turns any failure into an evaluation ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Equals extends AbstractFunction{
	
	public String getName(){return "equals";}
	
	public String getReturnType(){return "boolean";}
	
	public boolean evaluateBoolean(Object[] parm, ValueInterface v)
	throws ExprException{
		try{
		  Geometry[] g = GeometryUtil.getGeometries(parm);
		  // The static type selects Geometry.equals(Geometry), the JTS topological test, so
		  // LINESTRING(0 0, 1 1) and LINESTRING(1 1, 0 0) count as equal.
		  return g[0].equals(g[1]);
        }
        catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'Equals'. " + e);
		}
	}
}
