/*
 * Left-pads a string to a fixed length by repeating a pad string, which defaults to a space; any
 * bad or missing argument surfaces as one generic evaluation error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class LPad extends AbstractFunction
{
  public String getName()
  {
    return "lpad";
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
      String padStr;

      String s = (String) parm[0];
      int len =  (int) ((Double) parm[1]).doubleValue();
      padStr = " ";
      if (parm.length > 2) padStr = (String) parm[2];

      StringBuffer sb = new StringBuffer(len);
      if (padStr.length() == 0 && len > s.length()) throw new IllegalArgumentException();
      while (sb.length() < len - s.length()) sb.append(padStr);
      sb.setLength(Math.max(0, len - s.length()));
      sb.append(s);
      // A string longer than len is cut from the right, e.g. lpad("abcdef", 3) gives abc.
      return sb.substring(0, len);

    }catch (Exception e)
    {
      throw super.evaluationException("Function lpad: 1 string, 1 integer and 1 optional string argument expected");
    }

  }
}
