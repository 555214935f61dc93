/*
 * Computes the shared area of two areal geometries as a percentage of the first one's area, so the
 * result depends on argument order; inputs come from GeometryUtil.toGeometry and any exception
 * becomes an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Function which returns the overlap between 2 polygon
 * in percents
 */
public class PolygonOverlapInPct extends AbstractFunction {

    @Override
    public String getName() {
        return "polygonoverlapinpct";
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

            double pct = 0d;

            if (g1.relate(g2, "T********")) {
                double area1 = g1.getArea();
                // Guards the division below, which would otherwise give Infinity or NaN instead of
                // an error.
                if (area1 == 0) {
                    throw new Exception("The area of geometry_1 is 0");
                }
                Geometry g3 = g1.intersection(g2);
                double area3  = g3.getArea();
                // A unit square as g1 and a 2 by 2 square covering half of it give 0.5 / 1 * 100 =
                // 50; with the arguments swapped, 0.5 / 4 * 100 = 12.5.
                pct = area3 / area1 * 100;
            }
            return pct;
            
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'PolygonOverlapInPct'. " + e);
        }
    }


}
