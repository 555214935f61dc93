/*
 * Expression function "iswithindistance" that takes two geometries and a distance and returns
 * whether the geometries lie no farther apart than that distance, rethrowing any exception as an
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class IsWithinDistance extends AbstractFunction {

    @Override
    public String getName() {
        return "iswithindistance";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        try {
            if (parm.length < 3) {
                throw new Exception("IsWithinDistance needs 3 arguments: " +
                        "geometry1, geometry2, distance");
            }

            Geometry g1 = GeometryUtil.toGeometry(parm[0]);
            Geometry g2 = GeometryUtil.toGeometry(parm[1]);
            // Must be a Double, so an Integer argument fails the cast; POINT(0 0) and POINT(3 4)
            // lie 5 apart, giving true for 5.0 and false for 4.9.
            Double d = (Double) parm[2];
            return g1.isWithinDistance(g2, d);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'IsWithninDistance'. " + e);
        }
    }
}
