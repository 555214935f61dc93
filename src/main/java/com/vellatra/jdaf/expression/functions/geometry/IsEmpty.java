/*
 * Expression function "isempty" that reads its first argument with GeometryUtil.toGeometry and
 * reports whether the geometry has no points, for example true for "POINT EMPTY"; a null or
 * unsupported argument leaves g null and the resulting exception comes back as an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class IsEmpty extends AbstractFunction {

    @Override
    public String getName() {
        return "isempty";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        boolean isEmpty = false;
        try {
            Geometry g = GeometryUtil.toGeometry(parm[0]);
            isEmpty = g.isEmpty();
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'IsEmpty'. " + e);
        }
        
        return isEmpty;
    }

}
