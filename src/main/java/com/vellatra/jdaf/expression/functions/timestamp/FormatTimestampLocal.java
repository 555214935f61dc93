/*
 * Formats a timestamp argument as a string, using the default pattern or a pattern given as a
 * second string argument. formatTimestampZone does all the work. It renders in the JVM's default
 * zone, or in UTC when its utc flag is true. evaluateString passes false, and the function name
 * passed in appears only in error messages.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FormatTimestampLocal extends AbstractFunction {
    /**
     * Default pattern used by every call without a second argument. A timestamp at 13:14:15 with
     * no milliseconds formats as 13:14:15.000 after the date.
     */
    private String formatstring = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public String getName() {
        return "formattimestamplocal";
    }

    @Override
    public String getReturnType() {
        return "java.lang.String";
    }

    @Override
    public String evaluateString(Object[] parm, ValueInterface v) throws ExprException {
        return this.formatTimestampZone(parm, v, "FormatTimestampLocal", false);
    }

    protected String formatTimestampZone(Object[] parm, ValueInterface v, String funcName, boolean utc) throws ExprException {
        try {
            // A null array and counts other than one or two are rejected before any cast is tried.
            if (parm == null) {
                throw super.evaluationException("Function " + funcName + ": 1 or 2 arguments expected");
            }

            if ((parm.length < 1) || (parm.length > 2)) {
                throw super.evaluationException("Function " + funcName + ": 1 or 2 arguments expected");
            }

            if (!(parm[0] instanceof Timestamp)) {
                throw super.evaluationException("Function " + funcName + ": first argument must be a Timestamp");
            }

            Timestamp ts = (Timestamp) parm[0];
            String pattern = formatstring;

            if (parm.length == 2) {
                if (!(parm[1] instanceof String)) {
                    throw super.evaluationException("Function " + funcName + ": second argument must be a string");
                }

                // The pattern applies to this call only; one-argument calls use the default.
                pattern = (String) parm[1];
            }

            // A new formatter per call keeps one call's pattern and zone from reaching another. A
            // malformed pattern throws IllegalArgumentException here, and the catch turns it into
            // an evaluation exception.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);

            if (utc) {
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            // getTime gives epoch milliseconds, which SimpleDateFormat accepts as a Number, so any
            // precision finer than a millisecond is dropped.
            return formatter.format(ts.getTime());
        } catch (Exception e) {
            throw super.evaluationException("Function " + funcName + ": Error formatting timestamp: " + e.toString());
        }
    }
}
