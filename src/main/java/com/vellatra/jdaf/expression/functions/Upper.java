/*
 * Upper-cases the first argument, which must be a string, using the JVM default locale's rules.
 * Further arguments are ignored, and a null, missing or non-string first argument becomes one
 * generic evaluation error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class Upper extends AbstractFunction
{
  public String getName()
  {
    return "upper";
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
      return ((String) parm[0]).toUpperCase();
    }catch (Exception e)
    {
      throw super.evaluationException("Function Upper: 1 string argument expected");
    }
  }
}
