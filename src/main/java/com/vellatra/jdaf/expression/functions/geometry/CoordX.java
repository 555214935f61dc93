/*
 * Reads the x value of one vertex of a geometry, chosen by an optional 1-based index that defaults
 * to the first vertex.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class CoordX extends AbstractFunction{
	
	public String getName(){return "coordx";}
	
	public String getReturnType(){return "double";}
	
	public double evaluateDouble(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
		  Geometry g = GeometryUtil.toGeometry(parm[0]);
		  double d = parm.length>1?((Double)parm[1]).doubleValue():1;
		  // The index is truncated, not rounded: 2.0 and 2.7 both give i = 1, the second vertex.
		  // Vertices are counted over the whole geometry, so in a collection the index runs on
		  // across its parts.
		  int i = (int) d - 1;
		  if(g == null) throw new Exception("Geometry is null");
		  if(i >= g.getNumPoints())
			  throw new Exception("Index is larger than the number of vertices in the geometry");
		  else if (i<0)
			  throw new Exception("Index must be at least 1");
		  else{
			 return g.getCoordinates()[i].x;
		 }
	 }
     catch(Exception e){
		 throw new ExprException(ExprException.EVALUATION_ERROR, 
				 "Error in geometry function 'CoordX'. " + e);
	 }
   }
}
