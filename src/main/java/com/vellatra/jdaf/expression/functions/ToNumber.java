/*
 * Converts one argument to a double: strings are parsed, Doubles pass through and booleans become
 * 1.0 or 0.0. Timestamps are rejected, and any other type, a null argument or a count other than
 * one reaches the argument-count error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.sql.Timestamp;

public class ToNumber extends AbstractFunction
{
  public String getName()
  {
    return "tonumber";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "double";
  }

  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException
  {

    try
    {
      switch (parm.length)
      {
        case 1:
          // Double.parseDouble throws on text such as "abc", which the catch below turns into the
          // conversion error; " 3.5 " parses to 3.5 because surrounding whitespace is ignored.
          if (parm[0] instanceof String) return Double.parseDouble((String) parm[0]);
          if (parm[0] instanceof Double) return ((Double) parm[0]).doubleValue();
          if (parm[0] instanceof Boolean) return ((Boolean) parm[0]).booleanValue() ? 1.0 : 0.0;
          if (parm[0] instanceof Timestamp) throw super.evaluationException("Function ToNumber: Cannot convert timestamp to number");
          break;
        default: break;
      }
      throw super.evaluationException("Function ToNumber: 1 argument expected");
    }catch (Exception e)
    {
      throw super.evaluationException("Function ToNumber: Error converting to a number value: " + e.toString());
    }

  }

}
