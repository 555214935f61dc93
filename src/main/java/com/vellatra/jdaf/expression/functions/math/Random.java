/*
 * Exposes Math.random as the expression function "random".
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Random extends AbstractFunction {
  public Random() {
    super();
  }
  public String getName() {
    return "random";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * Arguments are ignored, and each evaluation draws a new value in [0.0, 1.0), so one expression
   * can give different results.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.random();
  }
}
