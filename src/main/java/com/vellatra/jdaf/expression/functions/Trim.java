/*
 * Strips leading and trailing whitespace from exactly one string argument, passing a null argument
 * through as null. A wrong count or a non-string argument becomes an evaluation error with the
 * cause's message appended.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class Trim extends AbstractFunction
{
  public String getName()
  {
    return "trim";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "java.lang.String";
  }

  public String evaluateString(Object[] parm, ValueInterface v) throws ExprException
  {
    try
    {
      if (parm.length != 1) throw new Exception("1 argument expected");
      if (parm[0] == null) return null;

      return ((String) parm[0]).trim();
    }catch (Exception e)
    {
      throw super.evaluationException("Error in function trim: " + e.getMessage());
    }
    
  }

}
