/*
 * Expression function "isvalid" returning the JTS validity of its first argument; an optional
 * second Boolean argument turns an invalid result into an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class IsValid extends AbstractFunction {

    @Override
    public String getName() {
        return "isvalid";
    }

    @Override
    public String getReturnType() {
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        boolean isValid = false;
        boolean throwException = false;
        try {
            Geometry g = GeometryUtil.toGeometry(parm[0]);

            if (parm.length > 1) {
                // A non-Boolean or null value fails here and is reported by the catch.
                throwException = (Boolean) parm[1];
            }

            isValid = g.isValid();
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'IsValid'. " + e);
        }

        // Thrown after the try so this message reaches the caller without the generic prefix added
        // by the catch; a self-crossing bow-tie polygon with true as second argument ends here.
        if (!isValid && throwException) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "The geometry is not valid");
        }

        return isValid;
    }
}
