/*
 * Expression function "polygonsplit" that hands a polygon or multipolygon and a second geometry to
 * PolygonSplitter.split and gathers the returned polygons into one MultiPolygon; arguments are
 * read through GeometryUtil.toGeometry and any exception, including one from a null or unsupported
 * first argument, becomes an ExprException.
 */
package com.vellatra.jdaf.expression.functions.geometry;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.expression.functions.AbstractFunction;
import com.vellatra.jdaf.global.PolygonSplitter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.util.List;

public class PolygonSplit extends AbstractFunction {

    @Override
    public String getName() {
        return "polygonsplit";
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
            
            if (parm.length != 2) {
                throw new Exception("2 arguments expected");
            }
            
            // JTS reports type names such as "Polygon" and "MultiPolygon", hence the
            // case-insensitive comparison; points, lines and geometry collections are rejected.
            if (!g1.getGeometryType().equalsIgnoreCase("polygon") && !g1.getGeometryType().equalsIgnoreCase("multipolygon")) {
                throw new Exception("First argument must be a polygon or multipolygon)");
            }
            
            // Same floating precision model and SRID 0 that toGeometry uses; the factory goes to
            // the splitter and also builds the result below.
            PrecisionModel pm = new PrecisionModel();
            GeometryFactory gFact = new GeometryFactory(pm, 0);
            PolygonSplitter ps = new PolygonSplitter(gFact);
            List<Polygon> pList = ps.split(g1, g2);
            
            // No pieces gives a null result rather than an empty MultiPolygon.
            if (pList == null || pList.size() < 1) {
                return null;
            }
            
            MultiPolygon multiPoly = null;
            // Copied into a Polygon[] because the MultiPolygon constructor takes an array; even a
            // single piece is wrapped in a MultiPolygon.
            Object[] o = pList.toArray();
            if (o != null && o.length > 0) {
                Polygon[] pArray = new Polygon[o.length];
                int i = 0;
                for (Object p : o) {
                    pArray[i++] = (Polygon)p;
                }
                multiPoly = new MultiPolygon(pArray, gFact);
            }
            
            return multiPoly;
            
        }
        catch (Exception e) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "Error in geometry function 'PolygonSplit'. " + e);
        }
    }
    
    /**
     * Prints the result of splitting the unit square by a line along its diagonal, passing null as
     * the ValueInterface.
     */
    public static void main(String[] args) throws Exception {
        PolygonSplit ps = new PolygonSplit();
        String[] arg = new String[]{"POLYGON((0 0, 0 1, 1 1, 1 0, 0 0))", "LINESTRING (-1 -1, 2 2)"};
        System.out.println(ps.evaluateGeometry(arg, null));
    }

}
