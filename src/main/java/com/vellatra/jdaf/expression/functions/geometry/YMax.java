package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

/**
 * Returnerer koordinaten for det mindste omhyllende rektangel om alle geografiske objekter
 *
 */
public class YMax extends AbstractExtentFunction {

	public YMax() {
		super();
	}

	public String getName() {
		return "ymax";
	}

	public String getReturnType() {
		return "double";
	}

	public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException {
		// Index 4 selects the maximum y of the bounding box; the order is 1 xmin, 2 ymin, 3 xmax,
		// 4 ymax.
		return getBBOXCoordinate(getName(), 4, parm, v);
	}
}
