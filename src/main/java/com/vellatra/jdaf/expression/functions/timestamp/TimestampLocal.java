/*
 * Registers the timestamp builder as timestamplocal. It behaves like timestamp and reads its
 * fields in the JVM's default zone; only the function name in error messages differs.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.sql.Timestamp;

public class TimestampLocal extends TimestampFunction {
    @Override
    public String getName() {
        return "timestamplocal";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        return this.timeStampZone(parm, v, "TimestampLocal", false);
    }
}
