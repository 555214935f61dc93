/*
 * Exposes Math.cos as the expression function "cos" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Cos extends AbstractFunction {
  public Cos() {
    super();
  }
  public String getName() {
    return "cos";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The argument is taken in radians, so cos(0) is 1.0 and cos(pi()) is -1.0. Degrees need
   * toradians first.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.cos(((Double)parm[0]).doubleValue());
  }
}
