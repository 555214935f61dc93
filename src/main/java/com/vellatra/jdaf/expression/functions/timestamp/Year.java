/*
 * Returns the calendar year of a Timestamp as a double for the year function, reading it in the
 * JVM default time zone and locale.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class Year extends AbstractFunction {
    @Override
    public String getName() {
        return "year";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
        	double year;
            switch (parm.length) {
                case 1:
                    // A non-Timestamp argument fails this cast and a null fails in setTime; both
                    // are reported through the catch below.
                    Timestamp t = (Timestamp) parm[0];
                    // The default zone matters near New Year: 2010-12-31 23:30 UTC is already year
                    // 2011 in Copenhagen.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(t);
                    year = cal.get(Calendar.YEAR);
                    break;
                default:
                    throw super.evaluationException("Function Year: 1 timestamp argument expected");
            }
            return year;
        } catch (Exception e) {
            throw super.evaluationException("Function Year: Error getting year value from timestamp: "+e.toString());
        }
    }
}
