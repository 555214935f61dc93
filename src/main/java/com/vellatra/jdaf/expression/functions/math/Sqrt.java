/*
 * Exposes Math.sqrt as the expression function "sqrt" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Sqrt extends AbstractFunction {
  public Sqrt() {
    super();
  }
  public String getName() {
    return "sqrt";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * sqrt(9) gives 3.0. A negative argument gives NaN rather than an error.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.sqrt(((Double)parm[0]).doubleValue());
  }
}
