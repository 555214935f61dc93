/*
 * Converts one argument to its text form by type: null gives the word null, strings pass through
 * and whole doubles lose their fraction. Booleans, timestamps and JTS geometries use their own
 * formats. Any other type or argument count ends in an evaluation error.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ToString extends AbstractFunction
{
  /**
   * One formatter is kept per function instance; it writes millisecond precision in the JVM
   * default time zone.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  public String getName()
  {
    return "tostring";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "java.lang.String";
  }

  public String evaluateString(Object[] parm, ValueInterface v) throws ExprException
  {
    double d, floor;

    try
    {
      switch (parm.length)
      {
        case 1:
          if (parm[0] == null) return "null";
          if (parm[0] instanceof String) return (String) parm[0];
          if (parm[0] instanceof Double)
          {
              d = (Double) parm[0];
              floor = Math.floor(d);
              // E.g. 42.0 gives 42 and 2.5 gives 2.5; infinity minus its floor is NaN, so it
              // prints as Infinity.
              if (d-floor == 0) return "" + (long) d; 
              return "" + d;
          }
          if (parm[0] instanceof Boolean) return ((Boolean) parm[0]).booleanValue() ? "true" : "false";
          if (parm[0] instanceof Timestamp) return dateFormat.format((Timestamp) parm[0]);
          if (parm[0] instanceof Geometry) return ((Geometry) parm[0]).toString(); 
          break;
        default: break;
      }
      throw super.evaluationException("Function ToString: 1 argument expected");
    }catch (Exception e)
    {
      throw super.evaluationException("Function ToString: Error converting to a string value: " + e.toString());
    }

  }
  
}
