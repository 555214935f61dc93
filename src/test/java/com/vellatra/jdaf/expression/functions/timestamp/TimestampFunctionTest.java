/*
 * JUnit tests that evaluate timestamp-building expressions through StringExpression, with the
 * default zone fixed to Europe/Copenhagen so the expected strings are stable. The expected values
 * are in the Timestamp string form. The tests check that Timestamp and TimestampLocal agree, that
 * TimestampUTC shifts by the one-hour winter offset and that missing fields take their defaults.
 * They also check that zero arguments, eight arguments and a string argument raise ExprException.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.StringExpression;

import java.util.TimeZone;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimestampFunctionTest {

    /**
     * Set the JVM timezone to Europe/Copenhagen.
     */
    @BeforeClass
    public static void setDKTimezone() {
        // Must take effect before any expression is evaluated, because the functions read the
        // default zone when they are evaluated.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
    }

    /**
     * Prints expr and its result to standard output without asserting anything.
     */
    private void printstringexpression(String expr)
                                throws ExprException {
        StringExpression se = new StringExpression(expr);

        System.out.println(expr + " = " + se.evaluate());
    }

    /**
     * Evaluates expr as a string expression and asserts it equals expected.
     */
    private void doteststringexpression(String expr, String expected)
                                 throws ExprException {
        StringExpression se = new StringExpression(expr);

        Assert.assertEquals(expected, se.evaluate());
    }

    // Test timestamp: "Timestamp(2010,11,12,13,14,15)", "Timestamp(year)" etc.
    @Test
    public void testTimestamp()
                       throws ExprException {
        // Act + Assert
        doteststringexpression("Timestamp(2010,11,12,13,14,15)", "2010-11-12 13:14:15.0");
        doteststringexpression("TimestampLocal(2010,11,12,13,14,15)", "2010-11-12 13:14:15.0");
        // The fields are read as 13:14:15 UTC, and the result prints in the default zone one hour
        // later, at 14:14:15.
        doteststringexpression("TimestampUTC(2010,11,12,13,14,15)", "2010-11-12 14:14:15.0");

        // The seventh argument is milliseconds. The string form prints the nanos with trailing
        // zeros removed, so 016000000 shows as .016 and zero shows as .0.
        doteststringexpression("Timestamp(2010,11,12,13,14,15,16)", "2010-11-12 13:14:15.016");
        doteststringexpression("TimestampLocal(2010,11,12,13,14,15,16)", "2010-11-12 13:14:15.016");
        doteststringexpression("TimestampUTC(2010,11,12,13,14,15,16)", "2010-11-12 14:14:15.016");

        // Local timestamps:
        doteststringexpression("Timestamp(2010)", "2010-01-01 00:00:00.0");
        // A missing day defaults to 1 and missing time fields to 0, so each added argument fills
        // in one more field.
        doteststringexpression("Timestamp(2010, 11)", "2010-11-01 00:00:00.0");
        doteststringexpression("Timestamp(2010, 11, 12)", "2010-11-12 00:00:00.0");
        doteststringexpression("Timestamp(2010, 11, 12, 13)", "2010-11-12 13:00:00.0");
        doteststringexpression("Timestamp(2010, 11, 12, 13, 14)", "2010-11-12 13:14:00.0");
        doteststringexpression("Timestamp(2010, 11, 12, 13, 14, 15)", "2010-11-12 13:14:15.0");
        doteststringexpression("Timestamp(2010, 11, 12, 13, 14, 15, 16)", "2010-11-12 13:14:15.016");
        doteststringexpression("TimestampLocal(2010)", "2010-01-01 00:00:00.0");
        doteststringexpression("TimestampLocal(2010, 11)", "2010-11-01 00:00:00.0");
        doteststringexpression("TimestampLocal(2010, 11, 12)", "2010-11-12 00:00:00.0");
        doteststringexpression("TimestampLocal(2010, 11, 12, 13)", "2010-11-12 13:00:00.0");
        doteststringexpression("TimestampLocal(2010, 11, 12, 13, 14)", "2010-11-12 13:14:00.0");
        doteststringexpression("TimestampLocal(2010, 11, 12, 13, 14, 15)", "2010-11-12 13:14:15.0");
        doteststringexpression("TimestampLocal(2010, 11, 12, 13, 14, 15, 16)", "2010-11-12 13:14:15.016");

        // UTC timestamps:
        doteststringexpression("TimestampUTC(2010)", "2010-01-01 01:00:00.0");
        // Midnight UTC is 01:00 in Copenhagen in both January and November, so every UTC case
        // prints one hour ahead of its arguments.
        doteststringexpression("TimestampUTC(2010, 11)", "2010-11-01 01:00:00.0");
        doteststringexpression("TimestampUTC(2010, 11, 12)", "2010-11-12 01:00:00.0");
        doteststringexpression("TimestampUTC(2010, 11, 12, 13)", "2010-11-12 14:00:00.0");
        doteststringexpression("TimestampUTC(2010, 11, 12, 13, 14)", "2010-11-12 14:14:00.0");
        doteststringexpression("TimestampUTC(2010, 11, 12, 13, 14, 15)", "2010-11-12 14:14:15.0");
        doteststringexpression("TimestampUTC(2010, 11, 12, 13, 14, 15, 16)", "2010-11-12 14:14:15.016");
    }

    // Test "Timestamp()" (no parameters)
    @Test(expected = ExprException.class)
    public void testTimestamp2()
                        throws ExprException {
        // Act + Assert
        doteststringexpression("Timestamp()", "NOTUSED");
    }

    // Test "Timestamp(1,2,3,4,5,6,7,8)" (invalid parameter count)
    @Test(expected = ExprException.class)
    public void testTimestamp4()
                        throws ExprException {
        // Act + Assert
        doteststringexpression("Timestamp(1,2,3,4,5,6,7,8)", "NOTUSED");
    }

    // Test "Timestamp(\"abc\",2,3,4,5,6)" (invalid parameter types)
    @Test(expected = ExprException.class)
    public void testTimestamp5()
                        throws ExprException {
        // Act + Assert
        doteststringexpression("Timestamp(\"abc\",2,3,4,5,6)", "NOTUSED");
    }
}
