/*
 * Expression function that returns the minute, 0 to 59, of its single timestamp argument as a
 * double. Any other argument count, a non-timestamp argument or a null array ends in an evaluation
 * exception.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class Minute extends AbstractFunction {
    @Override
    public String getName() {
        return "minute";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            double minute;
            switch (parm.length) {
                default:
                    throw super.evaluationException("Function Minute: 1 timestamp argument expected");
                case 1:
                    Timestamp t = (Timestamp) parm[0];
                    // The default zone matters here too, because zones with offsets that are not
                    // whole hours also shift the minute.
                    Calendar cal = Calendar.getInstance();

                    cal.setTime(t);
                    // MINUTE is already 0 to 59, so no adjustment like the one in Hour is needed.
                    minute = cal.get(Calendar.MINUTE);
                    break;

            }

            return minute;
        } catch (Exception e) {
            throw super.evaluationException("Function Minute: Error getting minute value from timestamp: " + e.toString());
        }

    }

}
