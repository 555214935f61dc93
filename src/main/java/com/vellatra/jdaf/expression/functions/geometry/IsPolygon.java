/*
 * Expression function "ispolygon" reporting whether its first argument, read through
 * GeometryUtil.toGeometry, has dimension 2, which holds for Polygon and MultiPolygon and for any
 * collection containing an areal member.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class IsPolygon extends AbstractFunction {

    @Override
    public String getName() {
        return "ispolygon";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g = GeometryUtil.toGeometry(parm[0]);
            // A null or unsupported argument leaves g null, and the resulting exception is
            // rethrown as an ExprException.
            return g.getDimension() == 2;
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'IsPolygon'. " + e);
        }
    }

}
