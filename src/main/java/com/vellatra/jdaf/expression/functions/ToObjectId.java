/*
 * Formats two numeric arguments as a parenthesised pair in Java double notation, so 3 and 7 give
 * (3.0,7.0); missing or non-Double arguments become one generic evaluation error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class ToObjectId extends AbstractFunction
{
  public String getName()
  {
    return "toobjectid";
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

      return "(" + ((Double) parm[0]).doubleValue() + "," + ((Double) parm[1]).doubleValue() + ")";

    }catch (Exception e)
    {
      throw super.evaluationException("Function toobjectid: 2 integer arguments expected");
    }

  }
}
