/*
 * Registers the timestamp builder as timestamputc, passing true so the year-to-millisecond fields
 * are read as UTC rather than in the default zone.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.sql.Timestamp;

public class TimestampUTC extends TimestampFunction {
    @Override
    public String getName() {
        return "timestamputc";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        return this.timeStampZone(parm, v, "TimestampUTC", true);
    }
}
