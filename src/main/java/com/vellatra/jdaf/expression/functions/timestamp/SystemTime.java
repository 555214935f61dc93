/*
 * Expression function that returns the current wall-clock time as a timestamp. It accepts a null
 * or empty argument array, and any argument at all makes it fail with an evaluation exception.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;

public class SystemTime extends AbstractFunction {
    @Override
    public String getName() {
        return "systemtime";
    }

    @Override
    public String getReturnType() {
        return "java.sql.Timestamp";
    }

    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface v) throws ExprException {
        try {
            if ((parm != null) && (parm.length != 0)) {
                throw super.evaluationException("Function SystemTime: no arguments expected");
            }

            // System.currentTimeMillis has millisecond precision, so the nanos of the result are
            // always a whole number of milliseconds.
            return new Timestamp(System.currentTimeMillis());
        } catch (Exception e) {
            throw super.evaluationException("Function SystemTime: Error getting system time: " + e.toString());
        }
    }
}
