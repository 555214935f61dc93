/*
 * Exposes the constant π as the expression function "pi".
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Pi extends AbstractFunction {
  public Pi() {
    super();
  }
  public String getName() {
    return "pi";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * No argument is read, so pi() returns Math.PI, about 3.14159, on every call.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.PI;
  }
}
