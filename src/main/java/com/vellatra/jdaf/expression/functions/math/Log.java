/*
 * Exposes the natural logarithm Math.log as the expression function "log" on a single Double
 * argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Log extends AbstractFunction {
  public Log() {
    super();
  }
  public String getName() {
    return "log";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * log(e()) is 1.0. log(0) gives negative infinity, and a negative argument gives NaN rather than
   * an error.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.log(((Double)parm[0]).doubleValue());
  }
}
