/*
 * Converts one argument to a boolean: strings go through Boolean.parseBoolean, numbers are true
 * when non-zero, and booleans pass unchanged. Timestamps are rejected, and any other type, a null
 * argument or a count other than one falls through to the argument-count error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.sql.Timestamp;

public class ToBoolean extends AbstractFunction
{
  public String getName()
  {
    return "toboolean";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "boolean";
  }

  public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException
  {

    try
    {
      switch (parm.length)
      {
        case 1:
          // parseBoolean accepts only true in any case, so "yes" or "1" give false rather than an
          // error.
          if (parm[0] instanceof String) return Boolean.parseBoolean((String) parm[0]);
          if (parm[0] instanceof Double)
          {
              // 0.0 gives false, and 2.5 or -1 give true; NaN is not equal to 0 and so gives true.
              if ( ((Double) parm[0]).doubleValue() == 0) return false;
              else return true;
          }
          if (parm[0] instanceof Boolean) return ((Boolean) parm[0]).booleanValue();
          if (parm[0] instanceof Timestamp) throw super.evaluationException("Function ToNumber: Cannot convert a timestamp value to a boolean value");
          break;
        default: break;
      }
      throw super.evaluationException("Function ToBoolean: 1 argument expected");
    }catch (Exception e)
    {
      throw super.evaluationException("Function ToBoolean: Error converting to a boolean value: " + e.toString());
    }

  }

}
