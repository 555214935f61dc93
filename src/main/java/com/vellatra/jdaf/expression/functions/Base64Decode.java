/*
 * Exposes Base64 decoding to expressions by casting the first argument to String, passing it to
 * Base64.decodeToString and returning the decoded text.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.pcollection.Base64;

public class Base64Decode extends AbstractFunction {

    public Base64Decode() {
        super();
    }
    @Override
    public String getName(){
        return "base64decode";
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
           return Base64.decodeToString((String) parm[0]);
      } catch (Exception e) {
           throw super.evaluationException("Function Base64Decode error: " + e.getMessage());
      }
    }
}
