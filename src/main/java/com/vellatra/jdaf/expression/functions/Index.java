/*
 * Gives the 1-based position of the second string inside the first as a double, or 0 when it
 * doesn't occur.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class Index extends AbstractFunction {

    public Index() {
        super();
    }
    @Override
    public String getName(){
        return "index";
    }
    @Override
    public String getReturnType(){
        return "double";
    }
   
    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v)    throws ExprException {
        try {
            String s1 =  (String) parm[0];  
            String s2 =  (String) parm[1];
            // Adding one to indexOf turns the Java offset into that position: "hello","l" gives
            // 2+1 = 3, and a miss gives -1+1 = 0.
            return (double) s1.indexOf(s2) + 1d ;
        }  catch(Exception E) {
            throw super.evaluationException("Function index: 2 string arguments expected");
        }
    }  
}
