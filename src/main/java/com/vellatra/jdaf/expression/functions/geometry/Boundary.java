/*
 * Returns a geometry's topological boundary, wrapping every failure, including a missing or null
 * argument, in an evaluation ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

public class Boundary extends AbstractFunction{

	public String getName(){return "boundary";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException{
		try{
			if(parm.length < 1)
				throw new Exception("Geometry parameter expected");
			if(parm[0] == null)
				throw new Exception("Geometry is null");
			Geometry g = GeometryUtil.toGeometry(parm[0]);
			Object boundary = g.getBoundary();
			// A polygon without holes has one closed ring as its boundary; it is rebuilt as a
			// plain LineString over the same coordinate sequence with a default factory, so
			// callers get a LineString rather than a LinearRing. Other boundaries, such as the end
			// points of a line, pass through unchanged.
			if(boundary instanceof LinearRing){
				boundary = new LineString(((LinearRing)boundary).getCoordinateSequence(),
						new GeometryFactory());
			}
			return (Geometry) boundary;
		}
	    catch(Exception e){
		  throw new ExprException(ExprException.EVALUATION_ERROR, 
				  "Error in geometry function 'Boundary'. " + e);
		}
	}
}
