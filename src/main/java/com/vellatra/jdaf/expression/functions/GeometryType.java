/*
 * Returns the upper-cased WKT type name of a geometry, read from a WKT string or from a Geometry
 * object's toString text.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vividsolutions.jts.geom.Geometry;

public class GeometryType extends AbstractFunction {

   public GeometryType() {
        super();
    }
    @Override
    public String getName(){
        return "geometrytype";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
   
   @Override
   public String evaluateString(Object[] parm, ValueInterface v)    throws ExprException  { 
      try {
          String s = null;
          if (parm[0] instanceof String) {
            s = (String) parm[0];
          } else if (parm[0] instanceof Geometry) {
            s = ((Geometry) parm[0]).toString();
          }  
          // The type is the trimmed text before the first opening parenthesis, so "Point (1 2)"
          // gives "POINT"; an argument of another type leaves s null and text without "(" makes
          // substring fail, and both end in the catch as an evaluation error.
          String type = s.substring(0, s.indexOf("(")).trim();  
          return type.toUpperCase();
      } catch (Exception e) {
         throw super.evaluationException("Function GeometryType: Error extracting the WKT geometrytype of the WKT string: " + e.toString());
      }
   } 
}
