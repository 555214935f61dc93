/*
 * Locates where a geometry fails JTS validation and returns that spot as a point, or null for a
 * valid geometry; it reads the same first validation error as the error-text function.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.operation.valid.IsValidOp;
import com.vividsolutions.jts.operation.valid.TopologyValidationError;

public class GeometryErrorPosition extends AbstractFunction{

	public String getName(){return "geometryerrorposition";}
	
	public String getReturnType(){return "com.vividsolutions.jts.geo.Geometry";}
	
	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
	      Geometry g = GeometryUtil.toGeometry(parm[0]);
	      IsValidOp validOp = new IsValidOp(g);
	      if(validOp.isValid())
	    	  return null;
	      TopologyValidationError err = validOp.getValidationError();
	      if(err == null)
	    	  return null;
	      // The point is built by a fresh factory with floating precision and SRID 0, so it does
	      // not carry the input geometry's factory settings.
	      PrecisionModel pm = new PrecisionModel();
	      GeometryFactory gFact = new GeometryFactory(pm, 0);
	      return gFact.createPoint(err.getCoordinate());
		}
	    catch(Exception e){
	      throw super.evaluationException("Function GeometryErrorCoordinate: 1 geometry argument expected. " + e);
	    }
	  }
}
