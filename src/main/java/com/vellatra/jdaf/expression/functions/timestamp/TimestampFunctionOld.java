/*
 * Timestamp builder registered as timestampold. It reads up to six numeric arguments, year, month,
 * day, hour, minute and second, as ints and sets them on a cleared Calendar in the default zone,
 * with no milliseconds. Any failure, including a non-number argument, becomes an evaluation
 * exception.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class TimestampFunctionOld extends AbstractFunction {
    @Override
    public String getName() {
        return "timestampold";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        try {
            int year = getParm(parm, 0, 0);
            // When the month is given, the offset -1 turns the 1-based month into Calendar's
            // zero-based one, so 11 becomes 10.
            int month = getParm(parm, 1, -1);
            int dayInMonth = getParm(parm, 2, 0);
            int hour = getParm(parm, 3, 0);
            int minute = getParm(parm, 4, 0);
            int second = getParm(parm, 5, 0);

            // Get the Timestamp fields to initiate a new timestamp:
            Calendar cal = Calendar.getInstance();

            cal.clear();
            cal.set(year, month, dayInMonth, hour, minute, second);

            return new Timestamp(cal.getTimeInMillis());
        } catch (Exception e) {
            throw super.evaluationException("Function Timestamp: Error converting to a timestamp value (year,month,dayOfMonth,hour,minute,second): " + e.toString());
        }
    }

    /**
     * Returns the argument at index, truncated to int, plus offset. An index past the end gives 0,
     * with no offset added.
     */
    private int getParm(Object[] parm, int index, int offset) {
        return (parm.length > index) ? (int) ((Double) parm[index]).doubleValue() + offset : 0;
    }
}
