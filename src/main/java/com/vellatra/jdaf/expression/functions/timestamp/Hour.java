/*
 * Expression function that returns the hour of day, 0 to 23, of its single timestamp argument as a
 * double, read in the JVM's default zone. Any other argument count, a non-timestamp argument or a
 * null array ends in an evaluation exception.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class Hour extends AbstractFunction {
    @Override
    public String getName() {
        return "hour";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            double hour;
            switch (parm.length) {
                default:
                    throw super.evaluationException("Function Hour: 1 timestamp argument expected");
                case 1:
                    Timestamp t = (Timestamp) parm[0];
                    Calendar cal = Calendar.getInstance();

                    cal.setTime(t);
                    // Calendar.HOUR is the 12-hour field, 0 to 11, so the AM_PM check adds 12
                    // after noon. At 13:14, HOUR is 1 and the time is PM, giving 1 + 12 = 13. Noon
                    // gives 0 + 12 = 12.
                    hour = cal.get(Calendar.HOUR);

                    int ampm = cal.get(Calendar.AM_PM);

                    if (ampm > 0)
                        hour += 12;
                    break;

            }

            return hour;
        } catch (Exception e) {
            throw super.evaluationException("Function Hour: Error getting hour value from timestamp: " + e.toString());
        }

    }

}
