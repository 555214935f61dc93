/*
 * Implements totimestamp and holds the conversion that the Local and UTC subclasses reuse, each
 * passing its own name and zone flag. One argument may be null, epoch milliseconds as a number, a
 * Timestamp, or a string in the default pattern; two arguments are a date string and its
 * SimpleDateFormat pattern. Failures are rethrown as evaluation exceptions that name the function.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ToTimestamp extends AbstractFunction {

    private static final String defaultformat = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public String getName() {
        return "totimestamp";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        return toTimestamp(parm, v, "ToTimestamp", false);
    }

    protected Timestamp toTimestamp(Object[] parm, ValueInterface v, String fuctionName, boolean utc)
            throws ExprException {
        try {
            if (parm.length == 1) {
                if (parm[0] == null) {
                    return null;
                }
                if (parm[0] instanceof Double) {
                    // The fraction is cut off, not rounded, so 1234567890.9 becomes 1234567890 ms.
                    long timeInMillis = (long) (double) (Double) parm[0];
                    return new Timestamp(timeInMillis);
                }
                if (parm[0] instanceof Timestamp) {
                    return (Timestamp) parm[0];
                }
                if (parm[0] instanceof String) {
                    // The one-string form must have a fraction after the seconds: "2011-01-02
                    // 03:04:05" has no dot and fails against the default pattern.
                    return parseDate(padMillis((String) parm[0]), defaultformat, utc);
                }
            } else if (parm.length == 2) {
                if ((parm[0] instanceof String) && (parm[1] instanceof String)) {
                    return parseDate((String) parm[0], (String) parm[1], utc);
                }
                throw super.evaluationException("Function " + fuctionName + ": wrong argument types");
            } else {
                throw super.evaluationException("Function " + fuctionName + ": 1 or 2 arguments expected");
            }
            // Reached when the single argument has any other type, such as a Boolean.
            throw super.evaluationException("Function " + fuctionName + ": wrong argument type");
        } catch (Exception e) {
            throw super.evaluationException("Function " + fuctionName + ": Error converting to a timestamp value: "
                    + e.toString());
        }
    }

    private static String padMillis(String date) {
        // SSS reads its digits as a count of milliseconds, so ".5" alone would mean 5 ms. Padding
        // turns "05.5" into "05.500" and "05.06" into "05.060"; three digits pass unchanged.
        if (date.matches(".*\\.\\d\\d")) {
            return date + "0";
        }
        if (date.matches(".*\\.\\d")) {
            return date + "00";
        }
        return date;
    }

    protected Timestamp parseDate(String date, String formatstring, boolean utc) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(formatstring);
        if (utc) {
            // Only string input is affected, since numeric and Timestamp arguments already denote
            // an instant.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return new Timestamp(format.parse(date).getTime());
    }

}
