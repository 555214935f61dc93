/*
 * Exposes Base32 decoding to expressions by casting the first argument to String, passing it to
 * Base32.decodeToString and returning the decoded text.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.pcollection.Base32;

public class Base32Decode extends AbstractFunction {

    public Base32Decode() {
        super();
    }
    @Override
    public String getName(){
        return "base32decode";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
   
    @Override
    public String evaluateString(Object[] parm, ValueInterface v)    throws ExprException {
       // Any failure, including a missing or non-string argument, is rethrown as an evaluation
       // error carrying the original exception's message.
       try {
           return Base32.decodeToString((String) parm[0]);
       } catch (Exception e) {
            throw super.evaluationException("Function Base32Decode error: " + e.getMessage());
       }
    }
}
