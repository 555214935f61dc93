/*
 * Exposes Math.atan as the expression function "atan" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Atan extends AbstractFunction {
  public Atan() {
    super();
  }
  public String getName() {
    return "atan";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * Any finite input is allowed and the result lies in [-π/2, π/2] radians, so atan(1) is π/4.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.atan(((Double)parm[0]).doubleValue());
  }
}
