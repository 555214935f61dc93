/*
 * Passes the first argument through Lexer.escapeText and returns the escaped string.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.Lexer;
import com.vellatra.jdaf.expression.ValueInterface;

public class Escape extends AbstractFunction {

    public Escape() {
        super();
    }
    @Override
    public String getName(){
        return "escape";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
   
    @Override
    public String evaluateString(Object[] parm, ValueInterface v)    throws ExprException {
       try {
           String s = (String) parm[0];
           // A null argument is returned as null without calling the lexer; a missing or
           // non-string argument lands in the catch and becomes an evaluation error.
           if (s!=null) s = Lexer.escapeText(s);
           return s;
      } catch (Exception e) {
          throw super.evaluationException("Function escape error: " + e.getMessage());
      }
    }
   
     
}
