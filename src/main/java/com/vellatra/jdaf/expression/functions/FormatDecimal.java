/*
 * Formats a number as text for expressions, either with a DecimalFormat pattern given beside it or
 * with the default locale's number format. The pattern and the number may come in either order,
 * and the argument types decide which branch runs.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Extension function to format a number with a decimalformat string
 */
public class FormatDecimal extends AbstractFunction {
     
    public FormatDecimal() {
        super();
    }
    @Override
    public String getName(){
        return "formatdecimal";
    }
    @Override
    public String getReturnType(){
        return "java.lang.String";
    }
    
    @Override
    public String evaluateString(Object[] parm, ValueInterface valueInterface)    throws ExprException {
       if (parm == null) {
           throw super.evaluationException("Function FormatDecimal: 1 or 2 arguments expected");
       }
       // Pattern first: "0.000" with 123.45 gives "123,450" under a Danish default locale, since
       // DecimalFormat takes its symbols from the default locale. When both arguments are strings
       // this branch is taken and fails on the second one.
       if ((parm!=null) &&(parm.length == 2) && (parm[0] instanceof java.lang.String)) {
            String formatstring = (String) parm[0];
            double dbl;
            if (parm[1] instanceof java.lang.Double) {
                dbl = (Double) parm[1];
            } else if (parm[1] instanceof java.lang.Float) {
                dbl = (Float) parm[1];
            } else {
                throw super.evaluationException("Function FormatDecimal: second argument must be a number");
            }
            return (new DecimalFormat(formatstring)).format(dbl);
        }
        // Number first, pattern second; reached only when the first argument is not a String.
        if ((parm!=null) && (parm.length == 2) && (parm[1] instanceof java.lang.String)) {
             String formatstring = (String) parm[1];
             double dbl;
             if (parm[0] instanceof java.lang.Double) {
                 dbl = (Double) parm[0];
              } else if (parm[0] instanceof java.lang.Float) {
                 dbl = (Float) parm[0];
             } else {
                 throw super.evaluationException("Function FormatDecimal: first argument must be a number");
             }
            return (new DecimalFormat(formatstring)).format(dbl);
        }
        // A lone argument must be a Double and is formatted by the default locale's NumberFormat,
        // so 123.45 becomes "123,45" in Danish.
        if ((parm!=null) && (parm.length==1)) {
             if (parm[0] instanceof java.lang.Double) {
                  return NumberFormat.getInstance().format((Double) parm[0]);
              } else {
                 throw super.evaluationException("Function FormatDecimal: argument must be a number");
             }
        } 
        // Reached for an empty array, three or more arguments, or two arguments where neither is a
        // String.
        throw super.evaluationException("Function FormatDecimal: 1 or 2 arguments expected");
    }
}
