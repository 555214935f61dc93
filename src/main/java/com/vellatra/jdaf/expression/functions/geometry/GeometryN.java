/*
 * Picks one component of a geometry collection by a required 1-based index, rejecting indexes
 * outside 1 to the component count.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class GeometryN extends AbstractFunction{

	public String getName(){return "geometryn";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v)
	throws ExprException{
		try{
		  Geometry g = GeometryUtil.toGeometry(parm[0]);
		  double d = (Double) parm[1];
		  // The Double is truncated, so 1.9 selects the first component; a single non-collection
		  // geometry counts as one component, so index 1 returns the geometry itself.
		  int i = (int) d - 1;
		  if(g == null) throw new Exception("Geometry is null");
		  if(i >= g.getNumGeometries())
			  throw new Exception("Index is larger than the number of geometries in the collection");
		  else if (i<0)
			  throw new Exception("Index must be at least 1");
		  else{
			  return g.getGeometryN(i);
		  }
		}
		catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'GeometryN'. " + e);
		}
	}
}
