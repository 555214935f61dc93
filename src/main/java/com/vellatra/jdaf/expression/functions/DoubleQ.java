/*
 * Supplies a one-character string holding a double quote, ignoring any arguments and values.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class DoubleQ extends AbstractFunction {

    public DoubleQ() {
        super();
    }
    @Override
    public String getName(){
        return "doubleq";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
   
    /**
     * Only the String result is supported; other result types throw from the base class.
     */
    @Override
    public String evaluateString(Object[] parm, ValueInterface v)    throws ExprException {
        return "\"";
    }
}
