/*
 * Replaces text in the first string argument via StringUtil.replaceAll, passing the text to find
 * and its replacement as the second and third arguments. Any failure, including a missing or
 * non-string argument, becomes one generic evaluation error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.global.StringUtil;

public class Replace extends AbstractFunction
{
  public String getName()
  {
    return "replace";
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
      String oldText = (String) parm[1];
      String newText = (String) parm[2];

      s = StringUtil.replaceAll(s,oldText,newText);

      return s;
    }catch (Exception e)
    {
      throw super.evaluationException("Function replace: 3 String arguments expected");
    }
  }

}
