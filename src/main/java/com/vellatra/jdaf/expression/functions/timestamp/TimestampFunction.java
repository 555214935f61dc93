/*
 * Builds a timestamp from one to seven numeric arguments: the year, then an optional month, day,
 * hour, minute, second and millisecond. A missing month or day defaults to 1 and the rest default
 * to 0. The fields are read in the JVM's default zone, or in UTC when timeStampZone gets utc true.
 * evaluateTimestamp passes false, and subclasses reuse timeStampZone with their own name, which
 * appears only in error messages.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

public class TimestampFunction extends AbstractFunction {
    @Override
    public String getName() {
        return "timestamp";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        return this.timeStampZone(parm, v, "Timestamp", false);
    }

    protected Timestamp timeStampZone(Object[] parm, ValueInterface v, String funcName, boolean utc) throws ExprException {
        try {
            if ((parm == null) || (parm.length < 1) || (parm.length > 7)) {
                throw super.evaluationException("Function " + funcName + ": Expected 1 to 7 arguments");
            }


            // Get the year (or year, month, day, hour, minute, second):
            int year = getParm(parm, 0);
            // Month and day default to 1 rather than 0, so Timestamp(2010) is the first day of the
            // year. A day of 0 would roll back into the previous month.
            int month = getParm(parm, 1, 1);
            int day = getParm(parm, 2, 1);
            int hour = getParm(parm, 3);
            int minute = getParm(parm, 4);
            int second = getParm(parm, 5);
            int millis = getParm(parm, 6);

            // Get the Timestamp fields to initiate a new timestamp:
            Calendar cal = Calendar.getInstance();

            // clear drops the fields that getInstance filled from the current time, so only the
            // values set below decide the instant.
            cal.clear();

            // With utc true, the fields below are read as UTC. The arguments 2010,11,12,13,14,15
            // then mean 13:14:15 UTC, which prints as 14:14:15 under a UTC+1 default zone.
            if (utc) {
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            // Calendar months are zero-based, hence month - 1. Calendar is lenient by default, so
            // out-of-range values roll over; month 13, for example, becomes January of the next
            // year.
            cal.set(year, month - 1, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, millis);

            return new Timestamp(cal.getTimeInMillis());
        } catch (ClassCastException e) {
            throw super.evaluationException("Function " + funcName + ": Invalid argument type: only numbers are permitted");
        } catch (Exception e) {
            throw super.evaluationException("Function " + funcName + ": Error converting to a timestamp value (year, month, day, hour, minute, second): " + e.toString());
        }
    }

    private int getParm(Object[] parm, int index) {
        return (getParm(parm, index, 0));
    }

    /**
     * Reads argument index as an int, or returns defaultvalue when fewer arguments were given. The
     * value is truncated toward zero, so 2.9 gives 2, and an argument that is not a Double throws
     * ClassCastException.
     */
    private int getParm(Object[] parm, int index, int defaultvalue) {
        return ((index < parm.length) ? (int) ((Double) parm[index]).doubleValue() : defaultvalue);
    }
}
