/*
 * Turns one expression argument into a JTS Geometry. A Geometry argument is returned unchanged and
 * a String is parsed as WKT. Any other argument type, and any argument count other than one, ends
 * in an evaluation exception.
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
 * Konverterer en geometri eller en WKT streng til en geometri
 *
 */
public class ToGeometry extends AbstractFunction {

	public ToGeometry() {
		super();
	}
	
	public String getName() {
		return "togeometry";
	}
	
	public String getReturnType() {
		return "com.vividsolutions.jts.geo.Geometry";
	}

	public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException {
		try {
			Geometry geometry;
			// Only exactly one argument takes the conversion branch; zero, two or more arguments
			// go to the default branch.
			switch (parm.length) {
				case 1 : 
					if (parm[0] instanceof Geometry)
						return (Geometry)parm[0];
				
					if (parm[0] instanceof String ) {
						// A new reader is built on each call, using a factory with the default
						// floating precision model and SRID 0.
						PrecisionModel pm = new PrecisionModel();
						GeometryFactory gFact = new GeometryFactory(pm, 0);
						WKTReader wktReader = new WKTReader(gFact);
						try {
							// The text is upper-cased before parsing, so "point(1 2)" reaches the
							// reader as "POINT(1 2)".
							geometry = wktReader.read(((String)parm[0]).toUpperCase());
						} catch (Exception e) {
							// A parse failure is wrapped here, and the outer catch then reports it
							// as an evaluation error that carries the reader's message.
							throw new RuntimeException("Error making wkt geometry. "+e.getMessage(), e);
						}
						break;
					}
					throw super.evaluationException("Function ToGeometry: cannot convert to geometry");
				default :
					throw super.evaluationException("Function ToGeometry: 1 WKT string argument expected");
			}
			return geometry;
		} catch (Exception e) {
			throw super.evaluationException("Function ToGeometry: Error converting to a geometry. "+e.toString());
		}		
	}
}
