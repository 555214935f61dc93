/*
 * Tells whether the first argument is numeric: boxed Double, Float, Long and Integer always are,
 * and strings are when they parse as a double other than NaN. Any other type, null or an empty
 * argument list is not.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class IsNumber extends AbstractFunction
{
  public String getName()
  {
    return "isnumber";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "boolean";
  }
  //.................................................................................................................

  public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException
  {
    double d;

    if (parm.length < 1) return false;

    if (parm[0] instanceof Double || 
    	parm[0] instanceof Float || 
    	parm[0] instanceof Long || 
    	parm[0] instanceof Integer) return true;
    
    if (parm[0] instanceof String)
    {
    	
    	try
    	{
    		// Example: "12.5" gives true, "abc" throws and gives false, and "NaN" parses to NaN
    		// and gives false.
    		d = Double.valueOf( (String) parm[0]);
    		return (!Double.isNaN(d));
    	}catch (Exception e)
    	{
    		return false;
    	}
    }
    
    return false;
  }
  
}
