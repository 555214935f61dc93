package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Geometries must have at least one common interior point.
 * The function uses the relate(geometry, pattern) function
 * with the pattern 'T********'.
 *
 */
public class CommonInteriorPoint extends AbstractFunction{
	
	public String getName(){return "commoninteriorpoint";}
	
	public String getReturnType(){return "boolean";}
	
	/**
	 * Needs two arguments; true only when the interiors of the two geometries meet, which is what
	 * 'T' in the first matrix cell requires.
	 */
	public boolean evaluateBoolean(Object[] parm, ValueInterface v)
	throws ExprException{
		try{
		  Geometry g1 = GeometryUtil.toGeometry(parm[0]);
		  Geometry g2 = GeometryUtil.toGeometry(parm[1]);
		  // The remaining eight cells are '*', so only the interior-interior entry of the
		  // intersection matrix is tested.
		  return g1.relate(g2, "T********");
          }
          catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'CommonInteriorPoint/CIP'. " + e);
	  }
   }
}
