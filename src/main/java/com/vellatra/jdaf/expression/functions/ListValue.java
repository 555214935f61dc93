/*
 * Picks one item from a delimited string by 1-based position and trims it, e.g. listvalue("a, b
 * ,c", 2) gives b; the separator defaults to a comma.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class ListValue extends AbstractFunction
{
  public String getName()
  {
    return "listvalue";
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
      String separator = ",";
      if (parm.length > 2) 
      {
    	  separator = (String) parm[2];
      }
      
      int idx = ((Double) parm[1]).intValue();

      // String.split takes the separator as a regular expression, so characters such as | or . do
      // not match literally.
      String s[] = ((String) parm[0]).split(separator);
      return s[idx-1].trim();
    }catch (Exception e)
    {
      throw super.evaluationException("Function " +getName()+ " error: " + e.getMessage());
    }
  }
}
