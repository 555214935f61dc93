/*
 * Exposes Math.floor as the expression function "floor" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Floor extends AbstractFunction {
  public Floor() {
    super();
  }
  public String getName() {
    return "floor";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The value is rounded toward negative infinity but stays a double, so floor(-1.5) gives -2.0
   * and floor(1.8) gives 1.0.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.floor(((Double)parm[0]).doubleValue());
  }
}
