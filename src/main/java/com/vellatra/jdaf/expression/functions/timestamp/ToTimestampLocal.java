/*
 * Registers totimestamplocal, which behaves exactly like totimestamp: strings are parsed in the
 * JVM default time zone, and only the name shown in error messages differs.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.sql.Timestamp;

public class ToTimestampLocal extends ToTimestamp {
    @Override
    public String getName() {
        return "totimestamplocal";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        return toTimestamp(parm, v, "ToTimestampLocal", false);
    }

}
