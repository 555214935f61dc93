/*
 * Runs the three timestamp test classes listed below together as one JUnit suite.
 */
package com.vellatra.jdaf.expression.functions.timestamp;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ FormatTimestampTest.class, TimestampFunctionTest.class,
                ToTimestampTest.class })
public class TimestampTestSuite {

}
