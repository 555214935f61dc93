/*
 * Registers totimestamputc, which reads date strings as UTC wall-clock time, while numeric and
 * Timestamp arguments pass through unchanged as in totimestamp.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.sql.Timestamp;

public class ToTimestampUTC extends ToTimestamp {
    @Override
    public String getName() {
        return "totimestamputc";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        return toTimestamp(parm, v, "ToTimestampUTC", true);
    }

}
