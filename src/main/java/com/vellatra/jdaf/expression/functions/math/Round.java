/*
 * Exposes Math.round as the expression function "round" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Round extends AbstractFunction {
  public Round() {
    super();
  }
  public String getName() {
    return "round";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The long result is widened back to double, and halves round upward, so 2.5 gives 3.0 and -2.5
   * gives -2.0.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.round(((Double)parm[0]).doubleValue());
  }
}
