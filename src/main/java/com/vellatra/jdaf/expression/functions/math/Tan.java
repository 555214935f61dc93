/*
 * Exposes Math.tan as the expression function "tan" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Tan extends AbstractFunction {
  public Tan() {
    super();
  }
  public String getName() {
    return "tan";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The argument is taken in radians, so tan(pi()/4) is about 1.0. Degrees need toradians first.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.tan(((Double)parm[0]).doubleValue());
  }
}
