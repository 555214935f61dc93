/*
 * Reports whether every argument names a variable the value interface can resolve to an index.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

/** if a variablename has no value return false
  */
public class IsDefined extends AbstractFunction
{
   
    public final static String ISDEFINED = "isdefined";
  
    /**
      *    Creates a new IsDefined
      */
    public IsDefined() {
        super();
    }
  
    @Override
    public String getName(){
        return ISDEFINED ;
    }
    @Override
    public String getReturnType(){
        return "boolean";
    }

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v)    throws ExprException  { 
      // Stops at the first name with a negative index and returns false; with no arguments the
      // result is true.
      for (int i=0; i<parm.length; i++) {
          String varName = (String) parm[i];
          if (v.getValueIndex(varName)<0) return false;
      }
      return true;
    }  

}
