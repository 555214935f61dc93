/*
 * Evaluates whole expressions that call totimestamp, totimestamplocal and totimestamputc and
 * compares the string form of the resulting Timestamp. It also checks that bad argument counts,
 * wrong types and an unknown function name raise ExprException. The expected values assume the
 * Copenhagen zone set before the tests run.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.StringExpression;

import java.util.TimeZone;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ToTimestampTest {
    @BeforeClass
    static public void setDKTimezone() {
        // Fixes the JVM default zone so that local parsing and Timestamp.toString give the same
        // text on any machine. The setting is not restored and stays in effect for the rest of the
        // JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
    }

    private void doteststringexpression(String expr, String expected) throws ExprException {
        StringExpression se = new StringExpression(expr);
        Assert.assertEquals(expected, se.evaluate());
    }

    @Test
    public void testToTimestamp() throws ExprException {
        doteststringexpression("ToTimestamp(\"2011-01-02 03:04:05.067\")", "2011-01-02 03:04:05.067");
        // Timestamp.toString drops trailing zeros of the fraction, and such text reads back alike.
        doteststringexpression("ToTimestamp(\"2011-01-02 03:04:05.5\")", "2011-01-02 03:04:05.5");
        doteststringexpression("ToTimestamp(\"1999-09-09\", \"yyyy-MM-dd\")", "1999-09-09 00:00:00.0");
        doteststringexpression("ToTimestampLocal(\"2011-01-02 03:04:05.067\")", "2011-01-02 03:04:05.067");
        doteststringexpression("ToTimestampLocal(\"1999-09-09\", \"yyyy-MM-dd\")", "1999-09-09 00:00:00.0");
        // UTC input at 03:04 shows as 04:04 because Copenhagen is UTC+1 in January; the September
        // case below shows +2 for summer time.
        doteststringexpression("ToTimestampUTC(\"2011-01-02 03:04:05.067\")", "2011-01-02 04:04:05.067");
        doteststringexpression("ToTimestampUTC(\"1999-09-09\", \"yyyy-MM-dd\")", "1999-09-09 02:00:00.0");

        // 1234567890 ms is 14 days 6:56:07.890 after the epoch in UTC, shown one hour later in
        // Copenhagen; the utc flag has no effect on numbers.
        doteststringexpression("ToTimestamp(1234567890)", "1970-01-15 07:56:07.89");
        doteststringexpression("ToTimestampLocal(1234567890)", "1970-01-15 07:56:07.89");
        doteststringexpression("ToTimestampUTC(1234567890)", "1970-01-15 07:56:07.89");

        // A Timestamp argument is returned as it is, so all three functions agree.
        doteststringexpression("ToTimestamp(Timestamp(2010,11,12,13,14,15,160))", "2010-11-12 13:14:15.16");
        doteststringexpression("ToTimestampLocal(Timestamp(2010,11,12,13,14,15,160))", "2010-11-12 13:14:15.16");
        doteststringexpression("ToTimestampUTC(Timestamp(2010,11,12,13,14,15,160))", "2010-11-12 13:14:15.16");
    }

    /**
     * No arguments, three arguments, a non-string first argument of two, and a misspelled function
     * name must each fail.
     */
    @Test(expected = ExprException.class)
    public void testToTimestamp2() throws ExprException {
        doteststringexpression("ToTimestamp()", "NOTUSED"); // wrong argument
    }

    @Test(expected = ExprException.class)
    public void testToTimestamp3() throws ExprException {
        doteststringexpression("ToTimestamp(1, 2, 3)", "NOTUSED"); // wrong argument
    }

    @Test(expected = ExprException.class)
    public void testToTimestamp4() throws ExprException {
        doteststringexpression("ToTimestamp(1, \"abc\")", "NOTUSED"); // wrong argument
    }

    @Test(expected = ExprException.class)
    public void testToTimestamp5() throws ExprException {
        doteststringexpression("ToTimestamp(Timestamp(1,2,3,4,5,6), \"abc\")", "NOTUSED"); // wrong argument
    }

    @Test(expected = ExprException.class)
    public void testToTimestamp6() throws ExprException {
        doteststringexpression("ToTimstamp(\"hello\", 123)", "NOTUSED"); // unknown function name
    }
}
