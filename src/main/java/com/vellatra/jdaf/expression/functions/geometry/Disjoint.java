/*
 * Tests whether two geometries share no point at all, reporting every failure as an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Disjoint extends AbstractFunction{
	
	public String getName(){return "Disjoint";}
	
	public String getReturnType(){return "boolean";}
	
	public boolean evaluateBoolean(Object[] parm, ValueInterface v)
	throws ExprException{
		try{
		    Geometry[] g = GeometryUtil.getGeometries(parm);
		    // No null check is made here: a null entry raises a NullPointerException, which the
		    // catch turns into an evaluation error.
		    return g[0].disjoint(g[1]);
        }
        catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'Disjoint'. " + e);
		}
	}
}
