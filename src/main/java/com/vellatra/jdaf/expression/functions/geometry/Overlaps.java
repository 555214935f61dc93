/*
 * Expression function "overlaps" returning whether its first two arguments, converted by
 * GeometryUtil.getGeometries, overlap in the JTS sense: same dimension, shared interior, and
 * neither contained in the other.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Overlaps extends AbstractFunction {

    @Override
    public String getName() {
        return "overlaps";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry[] g = GeometryUtil.getGeometries(parm);

            // Null arguments give false.
            if (g[0] == null || g[1] == null) {
                return false;
            }
            // Two unit squares offset by 0.5 overlap; two identical squares do not.
            return g[0].overlaps(g[1]);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'Overlaps'. " + e);
        }
    }
}
