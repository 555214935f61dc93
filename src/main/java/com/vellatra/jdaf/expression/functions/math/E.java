/*
 * Exposes Euler's number as the expression function "e".
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class E extends AbstractFunction {
  public E() {
    super();
  }
  public String getName() {
    return "e";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * No argument is read, so e() and e(5) both return Math.E, about 2.718.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.E;
  }
}
