/*
 * Turns a date string into a java.sql.Timestamp for the todate function. With one argument it uses
 * a fixed day-month-year pattern; with two, the second argument is the SimpleDateFormat pattern.
 * Any failure reaches the caller as an evaluation exception that carries the underlying exception
 * text.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToDate extends AbstractFunction {
    /**
     * Serves only the one-argument form, so "03-04-2011" reads as 3 April 2011 at midnight in the
     * JVM default time zone.
     */
    SimpleDateFormat df_dd_mm_yyyy = new SimpleDateFormat("dd-MM-yyyy");

    @Override
	public String getName() {
        return "todate";
    }

    @Override
	public String getReturnType() {
        return "java.sql.Timestamp"; 
    }
    
    /*
      Parameter:
        0: String with a date
        1: Format
     */

    @Override
	public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        try {
        	Timestamp t;
            switch (parm.length) {
                case 1:
                    if (parm[0] instanceof String) {
                        String s = (String) parm[0];
                        // SimpleDateFormat is lenient by default and parses from the start of the
                        // text, so "32-01-2011" rolls over to 1 February and any text after the
                        // year is ignored.
                        Date d = df_dd_mm_yyyy.parse(s);
                        t = new Timestamp(d.getTime());
                    } else {
                        throw super.evaluationException(
                                "Function ToDate: cannot convert a boolean or number value to a date value");
                    }
                    break;
                case 2:
                    if ((parm[0] instanceof String) && (parm[1] instanceof String)) {
                        String s = (String) parm[0];
                        // Built on each call from the second argument; a malformed pattern throws
                        // IllegalArgumentException, which the catch below rewraps.
                        SimpleDateFormat format = new SimpleDateFormat((String) parm[1]);
                        Date d = format.parse(s);
                        t = new Timestamp(d.getTime());
                    } else {
                        throw super.evaluationException("Function ToDate: Wrong types of arguments");
                    }
                    break;
                default:
                    throw super.evaluationException("Function ToDate: 1 or 2 string arguments expected");
            }
            return t;
        } catch (Exception e) {
            throw super.evaluationException("Function ToDate: Error converting to a timestamp value: " + e.toString());
        }
    }

}
