/*
 * Expression function "numpoints" returning, as a double, the number of vertices in its first
 * argument, read through GeometryUtil.toGeometry.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class NumPoints extends AbstractFunction {

    @Override
    public String getName() {
        return "numpoints";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g = GeometryUtil.toGeometry(parm[0]);
            // Null or an unsupported value gives 0 instead of an error.
            if (g == null) {
                return 0d;
            }
            else {
                // Every coordinate counts, including a ring's closing point, so POLYGON((0 0, 0 1,
                // 1 1, 1 0, 0 0)) gives 5.
                return g.getNumPoints();
            }
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'NumPoints'. " + e);
        }
    }
}
