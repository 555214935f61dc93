/*
 * Expression function "numgeometries" returning, as a double, how many component geometries its
 * first argument has, read through GeometryUtil.toGeometry.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class NumGeometries extends AbstractFunction {

    @Override
    public String getName() {
        return "numgeometries";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g = GeometryUtil.toGeometry(parm[0]);
            // Null or a value that is neither a String nor a Geometry counts as 0 rather than
            // failing.
            if (g == null) {
                return 0d;
            }
            else {
                // A single Point or Polygon counts as 1; MULTIPOINT((0 0), (1 1)) counts as 2.
                return g.getNumGeometries();
            }


        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'NumGeometries'. " + e);
        }
    }
}
