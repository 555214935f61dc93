package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

/**
 * Simplifies a geometry and ensures that the result is a valid geometry having
 * the same dimension and number of components as the input, and with the
 * components having the same topological relationship.
 *
 * The simplification uses a maximum distance difference algorithm similar to the one used in the Douglas-Peucker algorithm. In particular, if the input is an areal geometry (Polygon or MultiPolygon) The result has the same number of shells and holes (rings) as the input, in the same order The result rings touch at <= the number of touching point in the input (although in some case the number may be less). The result polygons may overlap, although no interior of a polygon will intersect the boundary of another polygon in the result.
 *
 */

public class SimplifyPreserve extends AbstractFunction {

    @Override
    public String getName() {
        return "simplifypreserve";
    }

    @Override
    public String getReturnType() {
        return "com.vividsolutions.jts.geo.Geometry";
    }

    @Override
    public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException {
        try {
            if (parm == null || parm.length != 2) {
                throw new Exception("2 arguments expected");
            }

            Geometry g = GeometryUtil.toGeometry(parm[0]);
            // The tolerance must arrive as a Double; other numeric types fail the cast.
            double d = (Double) parm[1];

            return TopologyPreservingSimplifier.simplify(g, d);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'SimplifyPreserve. " + e);
        }
    }
}
