/*
 * Expression function that returns the month, 1 to 12, of its single timestamp argument as a
 * double, read in the JVM's default zone. Any other argument count, a non-timestamp argument or a
 * null array ends in an evaluation exception.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class Month extends AbstractFunction {
    @Override
    public String getName() {
        return "month";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            double month;
            switch (parm.length) {
                default:
                    throw super.evaluationException("Function Month: 1 timestamp argument expected");
                case 1:
                    Timestamp t = (Timestamp) parm[0];
                    Calendar cal = Calendar.getInstance();

                    cal.setTime(t);
                    // Calendar.MONTH is zero-based, with January as 0, so 1 is added. A November
                    // timestamp gives 10 + 1 = 11, the same 1-based month that Timestamp takes.
                    month = cal.get(Calendar.MONTH) + 1;
                    break;

            }

            return month;
        } catch (Exception e) {
            throw super.evaluationException("Function Month: Error getting month value from timestamp: " + e.toString());
        }

    }

}
