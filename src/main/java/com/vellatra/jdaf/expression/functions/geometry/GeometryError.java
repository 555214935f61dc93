/*
 * Validates a geometry with JTS and returns the first topology error as text, or an empty string
 * when the geometry is valid.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.operation.valid.IsValidOp;
import com.vividsolutions.jts.operation.valid.TopologyValidationError;

public class GeometryError extends AbstractFunction{

	public String getName(){return "geometryerror";}
	
	public String getReturnType(){return "java.lang.String";}
	
	public String evaluateString(Object[] parm, ValueInterface v) 
	throws ExprException{
		try{
	      Geometry g = GeometryUtil.toGeometry(parm[0]);
	      IsValidOp validOp = new IsValidOp(g);
	      TopologyValidationError err = validOp.getValidationError();
	      if(err == null)
	    	  return "";
	      return err.toString();
		}
	    catch(Exception e){
	      // Any failure, whether a bad argument or an exception during validation, is reported
	      // with the same one-argument message plus the cause.
	      throw super.evaluationException("Function GeometryError: 1 geometry argument expected. " + e);
	    }
	}
}
