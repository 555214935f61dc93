/*
 * Exposes Math.toRadians as the expression function "toradians", converting a Double angle from
 * degrees to radians.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class ToRadians extends AbstractFunction {
  public ToRadians() {
    super();
  }
  public String getName() {
    return "toradians";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The value is multiplied by π/180, so toradians(180) gives π. This suits sin, cos and tan,
   * which expect radians.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.toRadians(((Double)parm[0]).doubleValue());
  }
}
