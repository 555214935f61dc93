/*
 * Returns true only when every argument names a value that exists and whose string form
 * StringUtil.isTrue accepts; the first missing or non-true name ends the check with false.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.global.StringUtil;

//---------------------------------------------------------------------------------------------------------------

public class IsDefinedAndTrue extends AbstractFunction
{
  public final static String ISDEFINEDANDTRUE = "isdefinedandtrue";

  public String getName()
  {
    return ISDEFINEDANDTRUE;
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "boolean";
  }

  public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException
  {
    // With no arguments, or with a null value source, the loop body never runs, so the result is
    // true.
    for (int i=0; v != null && i < parm.length; i++)
    {
      String varName = (String) parm[i];
      if (v.getValueIndex(varName) < 0) return false;
      int idx = v.getValueIndex(varName);
      if (!StringUtil.isTrue(v.getStringValue(idx))) return false;
    }
    return true;
  }

}
