/*
 * Extracts the first capture group when a pattern matches the whole input string, ignoring case,
 * and returns null when it does not match.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex extends AbstractFunction
{
  public String getName()
  {
    return "regex";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "java.lang.String";
  }

  public String evaluateString(Object[] parm, ValueInterface v) throws ExprException
  {
    if (parm.length != 2) throw super.evaluationException("Function regex: 2 string arguments expected");

    try
    {
      String result = null;
      String s = (String) parm[0];
      String regex = (String) parm[1];

      Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);


      Matcher m = p.matcher(s);
      // matches() needs the whole string to fit, e.g. id=42 with id=(\d+) gives 42, while x id=42
      // gives null; a pattern without a group throws and becomes an evaluation error.
      if (m.matches()) result = m.group(1);

      return result;
    }catch (Exception e)
    {
      throw super.evaluationException("Function regex: " + e.getMessage());
    }
  }

}
