/*
 * Exposes Math.sin as the expression function "sin" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Sin extends AbstractFunction {
  public Sin() {
    super();
  }
  public String getName() {
    return "sin";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The argument is taken in radians, so sin(pi()/2) is 1.0. Degrees need toradians first.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.sin(((Double)parm[0]).doubleValue());
  }
}
