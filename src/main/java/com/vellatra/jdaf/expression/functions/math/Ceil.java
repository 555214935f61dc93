/*
 * Exposes Math.ceil as the expression function "ceil" on a single Double argument.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Ceil extends AbstractFunction {
  public Ceil() {
    super();
  }
  public String getName() {
    return "ceil";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The value is rounded toward positive infinity but stays a double, so ceil(-1.5) gives -1.0 and
   * ceil(1.2) gives 2.0.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.ceil(((Double)parm[0]).doubleValue());
  }
}
