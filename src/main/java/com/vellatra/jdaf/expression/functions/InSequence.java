/*
 * Tests whether its arguments are in non-decreasing order, choosing how to compare from the type
 * of the first argument.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class InSequence extends AbstractFunction {

    public InSequence() {
        super();
    }
    @Override
    public String getName(){
        return "insequence";
    }
    @Override
    public String getReturnType(){
        return "boolean";
    }
   
 

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v)    throws ExprException {
        try {
            /** All types same as the first */
            if (parm[0] instanceof String) {
                // Strings compare neighbour by neighbour ignoring case, so ("a","B","b") is true
                // and ("b","A") is false.
                String s1, s2 = (String) parm[0];
                for (int i=1; i<parm.length; i++) {
                    s1 = s2;
                    s2 = (String) parm[i];
                    if (s1.compareToIgnoreCase(s2)>0) return false;
                }
                return true;
            }
            if (parm[0] instanceof Double) {
                // Numbers: (1, 2, 2, 3) is true because equal neighbours are allowed, while (3, 1)
                // is false.
                double d1, d2 = (Double) parm[0];
                for (int i=1; i<parm.length; i++) {
                    d1 = d2;
                    d2 = (Double) parm[i];
                    if (d1>d2) return false;
                }
                return true;
            }
            if (parm[0] instanceof Boolean) {
                boolean b1, b2 = (Boolean) parm[0];
                for (int i=1; i<parm.length; i++) {
                    b1 = b2;
                    b2 = (Boolean) parm[i];
                    // For booleans only a true followed by a false breaks the order, so false
                    // sorts before true.
                    if (b1 && !b2) return false;
                }
            }
            // A single argument, or a first argument of any other type, counts as in sequence; a
            // later argument of a different type fails its cast and ends in the catch.
            return true;
        } catch (Exception e) {
            throw super.evaluationException("Function insequence: 2 or more arguments of same type expected");
        }
    }
}
