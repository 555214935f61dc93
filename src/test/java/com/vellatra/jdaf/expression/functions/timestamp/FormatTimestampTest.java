/*
 * JUnit tests that evaluate formatting expressions through StringExpression and compare the string
 * result. The default zone is fixed to Europe/Copenhagen, one hour ahead of UTC in November, so
 * the local and UTC outputs are predictable. The remaining tests expect an ExprException for no
 * arguments, a non-timestamp first argument, three arguments and a non-string pattern. Their
 * expected value is never compared, because evaluation throws first.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.StringExpression;

import java.util.TimeZone;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * All tests share the zone set in setDKTimezone, which JUnit runs once before any test in the
 * class.
 */
public class FormatTimestampTest {
    /**
     * Set the JVM timezone to Europe/Copenhagen.
     */
    @BeforeClass
    public static void setDKTimezone() {
        // The default zone is process-wide, so the change also holds for any later test class run
        // in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
    }

    /**
     * Parses expr, evaluates it as a string and asserts it equals expected. In the failure tests
     * the exception comes from evaluation, before assertEquals is reached.
     */
    private void doteststringexpression(String expr, String expected)
                                 throws ExprException {
        StringExpression se = new StringExpression(expr);

        Assert.assertEquals(expected, se.evaluate());
    }

    @Test
    public void testFormatTimestamp()
                             throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampLocal(Timestamp(2010,11,12,13,14,15))", "2010-11-12 13:14:15.000");
        // The timestamp is built as 13:14:15 Copenhagen time, so rendering it in UTC moves the
        // hour back by one, to 12.
        doteststringexpression("FormatTimestampUTC(Timestamp(2010,11,12,13,14,15))", "2010-11-12 12:14:15.000");
        // The pattern given as second argument replaces the default, so neither the date nor the
        // milliseconds appear.
        doteststringexpression("FormatTimestampLocal(Timestamp(2010,11,12,13,14,15), \"HH:mm:ss\")", "13:14:15");
        doteststringexpression("FormatTimestampUTC(Timestamp(2010,11,12,13,14,15), \"HH:mm:ss\")", "12:14:15");
    }

    // Test "FormatTimestampLocal()" (too few parameters)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp2()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampLocal()", "NOTUSED");
    }

    // Test "FormatTimestampUTC()" (too few parameters)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp3()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampUTC()", "NOTUSED");
    }

    // Test "FormatTimestampLocal(\"string\")" (invalid parameter)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp4()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampLocal(\"string\")", "NOTUSED");
    }

    // Test "FormatTimestampUTC(\"string\")" (invalid parameter)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp5()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampUTC(\"string\")", "NOTUSED");
    }

    // Test "FormatTimestampLocal(1,2,3)" (too many parameters)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp6()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampLocal(1, 2, 3)", "NOTUSED");
    }

    // Test "FormatTimestampUTC(1,2,3)" (too many parameters)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp7()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampUTC(1, 2, 3)", "NOTUSED");
    }

    // Test "FormatTimestampLocal(Systemtime(), 123)" (format must be string)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp8()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampLocal(Systemtime(), 123)", "NOTUSED");
    }

    // Test "FormatTimestampUTC(Systemtime(), 123)" (format must be string)
    @Test(expected = ExprException.class)
    public void testFormatTimestamp9()
                              throws ExprException{
        // Act + Assert
        doteststringexpression("FormatTimestampUTC(Systemtime(), 123)", "NOTUSED");
    }
}
