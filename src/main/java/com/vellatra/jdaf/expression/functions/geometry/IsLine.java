/*
 * Expression function "isline" reporting whether its first argument, read through
 * GeometryUtil.toGeometry, has dimension 1.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class IsLine extends AbstractFunction {

    @Override
    public String getName() {
        return "isline";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g = GeometryUtil.toGeometry(parm[0]);
            // LineString, LinearRing and MultiLineString have dimension 1; a GeometryCollection
            // takes the largest dimension of its members, so one holding a line and a polygon
            // reports 2 and gives false.
            return g.getDimension() == 1;
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'IsLine'. " + e);
        }
    }
}
