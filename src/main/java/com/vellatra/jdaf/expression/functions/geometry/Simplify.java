/*
 * Expression function "simplify" that requires exactly two arguments, reads the first through
 * GeometryUtil.toGeometry and the second as the tolerance, and wraps any exception in an
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

/**
 * Simplifies a geometry with the Douglas-Peucker algorithm, using the given
 * distance tolerance.
 */
public class Simplify extends AbstractFunction {
    @Override
    public String getName() {
        return "simplify";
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
            // An Integer fails the cast and null fails the unboxing, both reported by the catch.
            double d = (Double) parm[1];

            // For LINESTRING(0 0, 1 0.1, 2 0) the middle vertex lies 0.1 off the chord, so
            // tolerance 0.5 drops it while 0.05 keeps it.
            return DouglasPeuckerSimplifier.simplify(g, d);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'Simplify. " + e);
        }
    }
}
