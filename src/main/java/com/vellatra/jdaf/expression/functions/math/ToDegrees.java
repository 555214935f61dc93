/*
 * Exposes Math.toDegrees as the expression function "todegrees", converting a Double angle from
 * radians to degrees.
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class ToDegrees extends AbstractFunction {
  public ToDegrees() {
    super();
  }
  public String getName() {
    return "todegrees";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * The value is multiplied by 180/π, so todegrees(pi()) gives 180.0. Only parm[0] is read.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
    return Math.toDegrees(((Double)parm[0]).doubleValue());
  }
}
