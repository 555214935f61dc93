/*
 * Builds a string of backslashes for expressions; the count comes from an optional numeric first
 * argument and defaults to one.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class Backslash extends AbstractFunction {

    public Backslash() {
        super();
    }
    @Override
    public String getName(){
        return "backslash";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
   
    @Override
    public String evaluateString(Object[] parm, ValueInterface v)    throws ExprException {
       try { 
           int count=1;
           if ((parm != null) && (parm.length > 0)) {
                // The argument must arrive as a Double and is truncated toward zero, so 2.7 gives
                // two backslashes; a non-number fails the cast and is reported by the catch below,
                // and a count of zero or less yields an empty string.
                count = (int) ((Double) parm[0]).doubleValue();
            }
            String s = "";
            for (int i=0; i<count; i++) {
                s+= "\\";
            }
            return s;
       } catch (Exception e) {
            throw super.evaluationException("Function backslash: 1 or 0 integer argument expected");
       }
    }
}
