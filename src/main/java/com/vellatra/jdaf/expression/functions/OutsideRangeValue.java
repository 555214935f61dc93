/*
 * Replaces a numeric column value by a substitute when it lies outside an inclusive range. Four
 * Double arguments are read in order: the column value, the substitute, the low limit and the high
 * limit. Each is type-checked with its own error message before the comparison.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

public class OutsideRangeValue extends AbstractFunction
{
  public String getName()
  {
    return "outsiderangevalue";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "double";
  }

  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException
  {
	  Double colValue = null;
	  Double value = null;
	  Double lowRange = null;
	  Double highRange = null;
	  
	  if (parm[0] instanceof Double)
	  {
		  colValue = (Double) parm[0];
	  } else
	  {
	    throw super.evaluationException("Function OutsideRangeValue: Argument 1 (columnvalue) should be numeric");
	  }
	  
	  if (parm[1] instanceof Double)
	  {
		  value = (Double) parm[1];
	  } else
	  {
	    throw super.evaluationException("Function OutsideRangeValue: Argument 2 (value) should be numeric");
	  }
	  
	  if (parm[2] instanceof Double)
	  {
		  lowRange = (Double) parm[2];
	  } else
	  {
	    throw super.evaluationException("Function OutsideRangeValue: Argument 3 (lowlimit) should be numeric");
	  }
	  
	  if (parm[3] instanceof Double)
	  {
		  highRange = (Double) parm[3];
	  } else
	  {
	    throw super.evaluationException("Function OutsideRangeValue: Argument 4 (highlimit) should be numeric");
	  }
	  
	  // Bounds are inclusive: with limits 1 and 10, 10 is kept and 15 yields the substitute; a NaN
	  // column value fails both tests and is returned unchanged.
	  if (colValue < lowRange || colValue > highRange)
		  return value;
	  else
		  return colValue;

  }
}
