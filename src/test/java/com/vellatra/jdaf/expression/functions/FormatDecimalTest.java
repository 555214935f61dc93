/*
 * Exercises the formatdecimal function through StringExpression under a Danish default locale,
 * checking formatted results and the argument shapes that must throw.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.StringExpression;

import java.util.Locale;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

// FormatDecimal
// ------------------------
// a number, optionally together with a DecimalFormat pattern
public class FormatDecimalTest {
  // Test cases for the formatdecimal function
  @BeforeClass
  static public void setDKLocale() {
    // Runs once before the tests so the expected strings can use a comma as the decimal separator.
    Locale.setDefault(new Locale("da","DK"));
  }
// tests of formatdecimal
  private void dotestformatdecimal(String expr, String expected)
    throws ExprException   {
	StringExpression se = new StringExpression(expr);
	Assert.assertEquals(expected, se.evaluate());
  }
     	
  @Test
  public void testFormatDecimal1()
    throws ExprException {
    // A plain number expression is expected to keep its dot, while the function's output follows
    // the locale.
    dotestformatdecimal("123.45", "123.45");
	dotestformatdecimal("FormatDecimal(123.45)", "123,45");
    dotestformatdecimal("FormatDecimal(123.45, \"0.000\")", "123,450");
    dotestformatdecimal("FormatDecimal(\"0.000\", 123.45)", "123,450");
  }

  @Test(expected=ExprException.class)
  public void testFormatDecimal2()
    throws ExprException {
	// A single string argument isn't a Double, so the one-argument branch throws.
	dotestformatdecimal("FormatDecimal(\"hello\")", "NOTUSED");
  }
  @Test(expected=ExprException.class)
  public void testFormatDecimal3()
    throws ExprException {
	// With two strings the pattern-first branch is taken and the second argument is rejected as
	// not a number.
	dotestformatdecimal("FormatDecimal(\"hello\", \"hello\")", "NOTUSED");
  }
  @Test(expected=ExprException.class)
  public void testFormatDecimal4()
    throws ExprException {
	// Three arguments match no branch and reach the final error.
	dotestformatdecimal("FormatDecimal(\"hello\", 123.45, 678)", "NOTUSED");
  }
  @Test(expected=ExprException.class)
  public void testFormatDecimal5()
    throws ExprException {
	dotestformatdecimal("FormatDecimal()", "NOTUSED");
  }
}
