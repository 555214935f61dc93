/*
 * Expression function "symdifference" returning the parts of its first two arguments, read through
 * GeometryUtil.toGeometry, that lie in one but not both; any exception becomes an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class SymDifference extends AbstractFunction {

    @Override
    public String getName() {
        return "symdifference";
    }

    @Override
    public String getReturnType() {
        return "com.vividsolutions.jts.geo.Geometry";
    }
    
    @Override
    public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g1 = GeometryUtil.toGeometry(parm[0]);
            Geometry g2 = GeometryUtil.toGeometry(parm[1]);

            // Two unit squares offset by 0.5 in x give two 0.5 by 1 strips, total area 1.
            return g1.symDifference(g2);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'SymDifference'. " + e);
        }
    }
}
