/*
 * Expression function that returns the whole seconds, 0 to 59, of its single timestamp argument as
 * a double. Any other argument count, a non-timestamp argument or a null array ends in an
 * evaluation exception.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

import java.sql.Timestamp;
import java.util.Calendar;

public class Second extends AbstractFunction {
    @Override
    public String getName() {
        return "second";
    }

    @Override
    public String getReturnType() {
        return "double";
    }

    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
        try {
            double second;
            switch (parm.length) {
                default:
                    throw super.evaluationException("Function Second: 1 timestamp argument expected");
                case 1:
                    Timestamp t = (Timestamp) parm[0];
                    Calendar cal = Calendar.getInstance();

                    cal.setTime(t);
                    // SECOND ignores the milliseconds, so 13:14:15.016 gives 15.
                    second = cal.get(Calendar.SECOND);
                    break;

            }

            return second;
        } catch (Exception e) {
            throw super.evaluationException("Function Second: Error getting second value from timestamp: " + e.toString());
        }

    }

}
