/*
 * Expression function "polygonboundary" that returns the outline of an areal geometry as lines and
 * passes any other geometry through unchanged; any exception is rethrown as an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

public class PolygonBoundary extends AbstractFunction {

    @Override
    public String getName() {
        return "polygonboundary";
    }

    @Override
    public String getReturnType() {
        return "com.vividsolutions.jts.geo.Geometry";
    }
    
    @Override
    public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException {
        try {
            if (parm.length < 1) {
                throw new Exception("Geometry parameter expected");
            }
            // Rejected up front because toGeometry maps null to null, which would otherwise fail
            // at getDimension.
            if (parm[0] == null) {
                throw new Exception("Geometry is null");
            }
            
            Geometry g = GeometryUtil.toGeometry(parm[0]);
            if (g.getDimension() == 2) {
                // Held as Object so it can be replaced by a LineString below; a polygon with holes
                // or a multipolygon yields a MultiLineString, which is returned as it is.
                Object boundary = g.getBoundary();
                // a single ring boundary is returned as a plain line string
                if (boundary instanceof LinearRing) {
                    // POLYGON((0 0, 0 1, 1 1, 1 0, 0 0)) thus yields LINESTRING (0 0, 0 1, 1 1, 1
                    // 0, 0 0), built on the ring's coordinate sequence with a default
                    // GeometryFactory.
                    boundary = new LineString(((LinearRing)boundary).getCoordinateSequence(), new GeometryFactory());
                }
                return (Geometry)boundary;
            }
            else {
                return g;
            }
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'PolygonBoundary'. " + e);
        }
    }
}
