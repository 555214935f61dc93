/*
 * Exposes Math.pow as the expression function "pow" with two Double arguments.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Pow extends AbstractFunction {
  public Pow() {
    super();
  }
  public String getName() {
    return "pow";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * parm[0] is the base and parm[1] the exponent, so pow(2, 10) gives 1024.0 and pow(10, 2) gives
   * 100.0.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.pow(((Double)parm[0]).doubleValue(), ((Double)parm[1]).doubleValue());
  }
}
