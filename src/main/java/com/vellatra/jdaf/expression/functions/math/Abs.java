/*
 * Exposes Math.abs as the expression function "abs" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Abs extends AbstractFunction {
  public Abs() {
    super();
  }
  public String getName() {
    return "abs";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * abs(-2.5) gives 2.5. Only parm[0] is read, so extra arguments are ignored, and a non-Double
   * argument fails the cast.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.abs(((Double)parm[0]).doubleValue());
  }
}
