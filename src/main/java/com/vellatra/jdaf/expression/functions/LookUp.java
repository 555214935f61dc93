/*
 * Maps a value through test and result argument pairs, like a case expression. The trimmed value
 * is matched case-insensitively against each trimmed test, with null matching only null. An even
 * argument count makes the last argument a default; otherwise an unmatched value comes back in its
 * normalised text form.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class LookUp extends AbstractFunction
{
  public String getName()
  {
    return "lookup";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "java.lang.String";
  }

  public String evaluateString(Object[] parm, ValueInterface v) throws ExprException
  {
	  String s,test;
	  
	  if (parm.length < 3) throw new ExprException("LookUp: To few argumemts");
	  
	  Object value = parm[0];
	  
	  // Non-strings are compared as text; a Double becomes e.g. 5.0, so a test must read 5.0 to
	  // match 5.
	  if (value == null) s = null;
	  else if (value instanceof String) s = (String) value;
	  else if (value instanceof Double) s = "" + ((Double) value).doubleValue();
	  else s = value.toString();
	  
	  if (s != null) s = s.trim();
	  
	  for (int i=1; i < parm.length; i=i+2)
	  {
		  test = (String) parm[i]; // Checkar alla när/då
		  if ((s == null && test == null) ||
			  (s != null && test != null && s.equalsIgnoreCase(test.trim())))
		  {
			  if (i+1 < parm.length)
			  {
				  return (String) parm[i+1];
			  }
			  else return "";
		  }
	  }
	  if (parm.length % 2 == 0) // Sista (default)-argumentet finns
	  {
		  return (String) parm[parm.length-1];
		  
	  }
	  return s;
  }
  
  public static void main (String args[]) throws Exception
  {
	 LookUp l = new LookUp();
	 // With six arguments, x fails against a, null and def, so the default def is printed.
	 String s[] = {"x","a","a1",null,"isnull","def"};
	 
	 System.out.println(l.evaluateString(s, null));
  }
}
