package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.functions.timestamp.TimestampTestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the FormatDecimal tests together with the timestamp suite.
 */
@Suite.SuiteClasses({FormatDecimalTest.class, TimestampTestSuite.class})
@RunWith(Suite.class)
public class FunctionsTestSuite {
  // the class remains empty,
  // used only as a holder for the Suite annotations
}
