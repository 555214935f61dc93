/*
 * Exposes the base-10 logarithm Math.log10 as the expression function "log10" on a single Double
 * argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Log10 extends AbstractFunction {
  public Log10() {
    super();
  }
  public String getName() {
    return "log10";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * log10(1000) is 3.0. Zero gives negative infinity, and negative arguments give NaN.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.log10(((Double)parm[0]).doubleValue());
  }
}
