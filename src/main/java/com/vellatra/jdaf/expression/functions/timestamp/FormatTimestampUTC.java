/*
 * Same formatting as formattimestamplocal, registered as formattimestamputc, and passing true so
 * the timestamp renders in UTC. Under a UTC+1 default zone, 13:14:15 local formats as 12:14:15.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class FormatTimestampUTC extends FormatTimestampLocal {
    @Override
    public String getName() {
        return "formattimestamputc";
    }

    @Override
    public String getReturnType() {
        return "java.lang.String";
    }

    @Override
    public String evaluateString(Object[] parm, ValueInterface v) throws ExprException {
        return this.formatTimestampZone(parm, v, "FormatTimestampUTC", true);
    }
}
