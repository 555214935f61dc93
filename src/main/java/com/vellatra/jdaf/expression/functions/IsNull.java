/*
 * Reports whether the first argument of the call is null, also treating a null argument array as
 * null; the value source is ignored.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class IsNull extends AbstractFunction
{
  public String getName()
  {
    return "isnull";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "boolean";
  }

  public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException
  {
    return (parm == null || parm[0] == null);
  }

}
