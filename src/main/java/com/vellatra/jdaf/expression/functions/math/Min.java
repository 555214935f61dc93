/*
 * Exposes the smallest of any number of Double arguments as the expression function "min".
 */
package com.vellatra.jdaf.expression.functions.math;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;

public class Min extends AbstractFunction {
  public Min() {
    super();
  }
  public String getName() {
    return "min";
  }
  public String getReturnType() {
    return "double";
  }
  /**
   * This is a linear scan seeded with parm[0]: for (3, 7, 1), d stays 3 and then becomes 1. With
   * no arguments, reading parm[0] throws.
   */
  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
  	double d = ((Double)parm[0]).doubleValue();
  	for (int i=1;i<parm.length;i++) {
  		if (((Double)parm[i]).doubleValue()<d) 
  			d = ((Double)parm[i]).doubleValue();
  	}
    return d;
  }
}
