/*
 * Tests whether a named column exists in the current values and holds a given value, comparing as
 * strings without regard to case. A null expected value matches only a null column, and a missing
 * column or a wrong argument count yields false instead of an error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

//---------------------------------------------------------------------------------------------------------------

public class IsDefinedAndEquals extends AbstractFunction
{
  public final static String ISDEFINEDANDEQUALS = "isdefinedandequals";

  public String getName()
  {
    return ISDEFINEDANDEQUALS;
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "boolean";
  }

  public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException
  {
    if (parm.length != 2) return false;

    String columnName = parm[1].toString();
    int idx = v.getValueIndex(columnName);
    if (idx < 0) return false;

    // Example: isdefinedandequals('ABC', col) returns true when col holds abc, because the first
    // argument is the expected value.
    String value = (parm[0] == null ? null : parm[0].toString());
    if (v.isNull(idx))
    {
      return (value==null?true:false);
    }
    if (value == null) return v.isNull(idx);

    String columnValue = v.getStringValue(idx);

    return value.equalsIgnoreCase(columnValue);
  }
}
