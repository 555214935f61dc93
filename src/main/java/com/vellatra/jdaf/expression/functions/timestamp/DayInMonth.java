/*
 * Expression function that returns the day of the month, 1 to 31, of its single timestamp argument
 * as a double. Any other argument count, a non-timestamp argument or a null argument array ends in
 * an evaluation exception that names the function.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class DayInMonth extends AbstractFunction {
    @Override
    public String getName() {
        return "dayinmonth";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            double date;
            switch (parm.length) {
                default:
                    throw super.evaluationException("Function DayInMonth: 1 timestamp argument expected");
                case 1:
                    // A non-Timestamp argument fails this cast, and the catch below turns the
                    // ClassCastException into an evaluation exception.
                    Timestamp t = (Timestamp) parm[0];
                    // Calendar.getInstance uses the JVM's default zone, so the same instant near
                    // midnight can give a different day on a JVM set to another zone.
                    Calendar cal = Calendar.getInstance();

                    cal.setTime(t);
                    date = cal.get(Calendar.DATE);
                    break;

            }

            return date;
        } catch (Exception e) {
            throw super.evaluationException("Function DayInMonth: Error getting day value from timestamp: " + e.toString());
        }

    }

}
