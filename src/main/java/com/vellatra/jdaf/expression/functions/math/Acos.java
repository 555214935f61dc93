/*
 * Exposes Math.acos as the expression function "acos" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Acos extends AbstractFunction {
  public Acos() {
    super();
  }
  public String getName() {
    return "acos";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The result lies in [0, π] radians, and inputs outside [-1, 1] give NaN, so acos(2) is NaN.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.acos(((Double)parm[0]).doubleValue());
  }
}
