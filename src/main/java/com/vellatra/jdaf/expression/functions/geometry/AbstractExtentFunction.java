/*
 * Extracts one bound of a geometry's bounding box as a double, for subclasses that pass their own
 * function name for messages and one of the four coordinate constants. The single argument is
 * either a geometry object or WKT text parsed on the spot, and any argument count other than one
 * is rejected.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

/**
 * 
 * A class describing the signature of
 * standard extent functions.
 *
 */
public abstract class AbstractExtentFunction extends AbstractFunction {
	
	/**
	 * Selectors for getBBOXCoordinate: 1 and 2 pick the envelope minima, 3 and 4 the maxima, and
	 * any other number is an evaluation error.
	 */
	public final static int XMIN=1;
	public final static int YMIN=2;
	public final static int XMAX=3;
	public final static int YMAX=4;
	
	
	public String getName(){return "xmin";}
	
	public String getReturnType(){return "double";}
	
	public double getBBOXCoordinate(String functionName, int coordinateNumber, Object[] parm,
			ValueInterface v) throws ExprException{
		Geometry g = null;
		switch(parm.length){
		  case 1:
			  if(parm[0] instanceof Geometry){
				  g = (Geometry) parm[0];
			  }
			  else if (parm[0] instanceof String){
				  // WKT is read with a floating precision model and SRID 0; a parse failure
				  // surfaces as an unchecked RuntimeException, not an ExprException.
				  PrecisionModel pm = new PrecisionModel();
					GeometryFactory gFact = new GeometryFactory(pm, 0);
					WKTReader wktReader = new WKTReader(gFact);
					try {
						g = wktReader.read((String)parm[0]);
					} catch (Exception e) {
						throw new RuntimeException("Error making wkt geometry. " + e.getMessage(), e);
					}
			  }
			  else{
				  throw super.evaluationException("Function '" + functionName + "': cannot convert to geometry");
			  }
			  try{
			    // Every branch returns or throws, so case 1 never falls into the default below;
			    // for POLYGON((0 0, 4 0, 4 3, 0 3, 0 0)) XMAX gives 4 and YMIN gives 0.
			    switch(coordinateNumber){
			      case XMIN: return g.getEnvelopeInternal().getMinX();
			      case YMIN: return g.getEnvelopeInternal().getMinY();
			      case XMAX: return g.getEnvelopeInternal().getMaxX();
			      case YMAX: return g.getEnvelopeInternal().getMaxY();
			      default: throw super.evaluationException("Function '" + functionName + "': Invalid coordinate number. ");
			    }
		      }
		    catch(Exception e){
			  throw super.evaluationException("Function '" + functionName + "': Error getting boundingbox coordinates from geometry. " 
					  + e.toString());
		    }
		  
		  default: throw super.evaluationException("Function '" + functionName + 
				  "': 1 WKT string argument expected");
		}
	}
}
