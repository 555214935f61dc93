/*
 * Expression function "polygonoverlap" returning the area shared by two areal geometries, read
 * through GeometryUtil.toGeometry; non-areal input or any other exception ends in an
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class PolygonOverlap extends AbstractFunction {

    @Override
    public String getName() {
        return "polygonoverlap";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g1 = GeometryUtil.toGeometry(parm[0]);
            Geometry g2 = GeometryUtil.toGeometry(parm[1]);

            if ((g1.getDimension() != 2) || (g2.getDimension() != 2)) {
                throw new Exception("Both input geometries should be polygons");
            }

            double area = 0d;

            // The DE-9IM pattern "T********" holds only when the interiors meet, so polygons that
            // merely touch or are disjoint return 0 without computing an intersection.
            if (g1.relate(g2, "T********")) {
                Geometry g3 = g1.intersection(g2);
                // Two unit squares offset by 0.5 in x share an area of 0.5.
                area = g3.getArea();
            }

            return area;
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'PolygonOverlap'. " + e);
        }
    }
}
