/*
 * Expression function "relate" that tests two geometries, read through GeometryUtil.toGeometry,
 * against a DE-9IM pattern string given as third argument, rethrowing any exception as an
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Relate extends AbstractFunction {

    @Override
    public String getName() {
        return "relate";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g1 = GeometryUtil.toGeometry(parm[0]);
            Geometry g2 = GeometryUtil.toGeometry(parm[1]);
            String matrix = (String) parm[2];

            // For example "T********" is true when the interiors intersect, so unit squares offset
            // by 0.5 match but two sharing only an edge do not.
            return g1.relate(g2, matrix);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'Relate'. " + e);
        }
    }
}
