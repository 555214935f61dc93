/*
 * Exposes Math.asin as the expression function "asin" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Asin extends AbstractFunction {
  public Asin() {
    super();
  }
  public String getName() {
    return "asin";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The result lies in [-π/2, π/2] radians, and inputs outside [-1, 1] give NaN, so asin(1) is
   * π/2.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.asin(((Double)parm[0]).doubleValue());
  }
}
