/*
 * Exposes Base32 encoding to expressions by casting the first argument to String, passing it to
 * Base32.encodeString and returning the encoded text.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.pcollection.Base32;

public class Base32Encode extends AbstractFunction {

    public Base32Encode() {
        super();
    }
    @Override
    public String getName(){
        return "base32encode";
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
           return Base32.encodeString((String) parm[0]);
      } catch (Exception e) {
           throw super.evaluationException("Function Base32Encode error: " + e.getMessage());
      }
    }
}
