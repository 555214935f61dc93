/*
 * Expression function "intersection" that reads its first two arguments as WKT strings or Geometry
 * objects through GeometryUtil.toGeometry and returns their intersection, rethrowing any exception
 * as an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vividsolutions.jts.geom.Geometry;

public class Intersection extends AbstractFunction {

    @Override
    public String getName() {
        return "intersection";
    }

    @Override
    public String getReturnType() {
        return "com.vividsolutions.jts.geo.Geometry";
    }
    
    @Override
    public Geometry evaluateGeometry(Object[] parm, ValueInterface v) throws ExprException {
        try {
            Geometry g1 = GeometryUtil.toGeometry(parm[0]);
            Geometry g2 = GeometryUtil.toGeometry(parm[1]);

            // Two unit squares offset by 0.5 in x and y intersect in a 0.5 by 0.5 square; disjoint
            // inputs give an empty geometry.
            return g1.intersection(g2);
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'Intersection'. " + e);
        }
    }
}
