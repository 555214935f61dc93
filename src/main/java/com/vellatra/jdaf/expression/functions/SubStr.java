/*
 * Takes a substring by 1-based start and optional length, defaulting to the rest of the string; a
 * length past the end is shortened to fit.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class SubStr extends AbstractFunction
{
  public String getName()
  {
    return "substr";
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
      String s = (String) parm[0];
      int start =  (int) ((Double) parm[1]).doubleValue();
      int len = 0;
      if (parm.length > 2) len =  (int) ((Double) parm[2]).doubleValue();
      else len = s.length();

      // E.g. substr("hello", 4, 10) shortens len to 2 and gives lo, while substr("hello", 7) gets
      // len -1 and so returns an empty string.
      if (start + len - 1 > s.length()) len = s.length()-start + 1;
      if (len <= 0) return "";
      
      return s.substring(start-1, start + len-1);

    }catch (Exception e)
    {
      throw super.evaluationException("Function substring: 2 integer arguments expected");
    }

  }
}
