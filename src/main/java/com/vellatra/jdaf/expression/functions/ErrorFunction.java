/*
 * Lets an expression raise an error on purpose: evaluating it as a string always throws an
 * ExprException.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

/**
 * Extension function to force an error
 */
public class ErrorFunction extends AbstractFunction {
     
    public ErrorFunction() {
        super();
    }
    @Override
    public String getName(){
        return "Error";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
   
    @Override
    public String evaluateString(Object[] parm, ValueInterface v)    throws ExprException  { 
      // The first argument, cast to String, becomes the message; with no arguments the message is
      // null, and further arguments are ignored.
      if (parm.length > 0) {
         throw new ExprException( (String) parm[0]); 
      } else {
         throw new ExprException( null); 
      }
    }
     
}
