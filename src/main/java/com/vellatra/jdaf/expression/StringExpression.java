/*
 * Parses an expression as a STRING expression and renders each evaluation result as text, whatever
 * type the result symbol holds. Each evaluate overload runs the base evaluation and passes the
 * resulting symbol to castToString. The methods are synchronized, so calls on one instance don't
 * overlap.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.global.DoubleFormat;
import com.vellatra.jdaf.pcollection.Row;

public class StringExpression extends Expression   {

    
    public StringExpression(String expression) throws ExprException {
        super(expression, STRING);
    }

    public StringExpression(String expression,FunctionManager funcMan) throws ExprException {
        super(expression, STRING, funcMan);
    }

    public synchronized String evaluate(ValueInterface value) throws ExprException {
        ValueSymbol s = evaluateExpr(value);
        return castToString(s,null);
    }

    public synchronized String evaluate() throws ExprException {
        ValueSymbol s = evaluateExpr();
        return castToString(s,null);
    }

    public synchronized String evaluate(Row row) throws ExprException {
        ValueSymbol s = evaluateExpr(row);
        return castToString(s,null);
    }

    private String castToString(ValueSymbol v, ValueInterface vi) throws ExprException {
        // Numbers are formatted by DoubleFormat; booleans, timestamps and geometries use their
        // toString. A null result stays null rather than becoming "null".
        if(v.isNull(vi))
            return null;
        else if(v.isNumeric(vi))
            return DoubleFormat.format(v.getDoubleValue(vi));
        else if(v.isBoolean(vi))
            return ""+v.getBooleanValue(vi);
        else if(v.isTimestamp(vi))
            return ""+v.getTimestampValue(vi);
        else if(v.isGeometry(vi))
            return ""+v.getGeometryValue(vi);
        else
            return v.getStringValue(vi);
    }
    
    @Override
    public boolean isStringExpression() {
        return true;
    }
    
}
