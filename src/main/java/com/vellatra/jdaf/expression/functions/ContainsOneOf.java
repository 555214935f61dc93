/*
 * Tests whether the comma-separated list given as the first argument holds any of the following
 * arguments, returning a boolean and never throwing for bad input.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class ContainsOneOf extends AbstractFunction {

    public ContainsOneOf() {
        super();
    }
    @Override
    public String getName(){
        return "containsoneof";
    }
    @Override
    public String getReturnType(){
        return "boolean";
    }
   

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v)    throws ExprException {
        try {
            String s = (String) parm[0];
            if ((s==null) || (s.length()==0)) return false;
            int startFrom=0;
            // Walks the list one segment at a time, with startFrom marking the first character
            // after the previous comma; for "a, 3 ,b" the loop sees "a" and "3", and "b" is
            // handled after the loop.
            for (int p=s.indexOf(',',startFrom) ; p>0; p=s.indexOf(',',startFrom)) {
                String s2 = s.substring(startFrom,p).trim();
                for (int h=1; h<parm.length; h++) {
                    
                    Object p1 = parm[h];
                    // A numeric argument is compared by parsing the trimmed segment as a double,
                    // so " 3 " matches 3.0; a segment that doesn't parse throws and ends the whole
                    // check with false.
                    if (p1 instanceof Double) { // number
                       double f1 = Double.parseDouble(s2);
                       double f2 = (Double) parm[h];
                       if (f1 == f2) return true;
                     } else { // string
                       String s3 = (String) p1;
                       // String arguments match case-insensitively after both sides are trimmed.
                       if (s3.trim().equalsIgnoreCase(s2)) return true;
                     }
                }
                startFrom=p+1;
            }
            // Take last
            String s2 = s.substring(startFrom).trim();
            // Checks the segment after the last comma, or the whole string when it has none, which
            // the loop above never reaches.
            for (int h=1; h<parm.length; h++) {
                Object p1 = parm[h];
                if (p1 instanceof Double) { // number
                       double f1 = Double.parseDouble(s2);
                       double f2 = (Double) parm[h];
                       if (f1 == f2) return true;
                 } else { // string
                   String s3 = (String) p1;
                   if (s3.trim().equalsIgnoreCase(s2)) return true;
                 }
            }
            return false;
        
        } catch (Exception e) {
           // Any exception, such as a missing or non-string first argument, yields false rather
           // than an error.
           return false;
        }
    }
}
