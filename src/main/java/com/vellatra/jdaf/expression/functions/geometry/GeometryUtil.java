package com.vellatra.jdaf.expression.functions.geometry;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

/**
 * Converts raw expression arguments into JTS geometries for the geometry functions.
 */
public class GeometryUtil {
    /**
     * Returns an array the same length as parm; a null entry stays null, so callers must check
     * each slot before use.
     */
    public static Geometry[] getGeometries(Object[] parm) throws Exception {
        if (parm == null || parm.length == 0) {
            throw new Exception("Parameters expected");
        }

        Geometry[] g = new Geometry[parm.length];

        for (int i = 0; i < parm.length; i++) {
            if (parm[i] == null) {
                g[i] = null;
            }
            else {
                // WKT strings are parsed here; a malformed string makes the WKT reader throw,
                // which aborts the whole conversion.
                if (parm[i] instanceof String) {
                    g[i] = toGeometry(parm[i]);
                }
                else {
                    if (parm[i] instanceof Geometry) {
                        g[i] =  (Geometry)parm[i];
                    }
                    else {
                        // The message carries the zero-based index of the offending argument.
                        throw new Exception("Unsupported datatype in parameter " + i);
                    }
                }
            }
        }
        return g;
    }
    
    /**
     * Generate a Geometry instance from a WKT representation. A Geometry is returned as is,
     * any other value gives null.
     * @param o        WKT string or Geometry
     * @return         the Geometry or 'null' if neither a WKT string nor a Geometry is given
     * @throws Exception    In case of an error
     */
    public static Geometry toGeometry(Object o) throws Exception {
        if (o instanceof String) {
            String wkt = (String)o;
            // Each call builds a fresh default precision model and a factory with SRID 0, so
            // parsed geometries carry no spatial reference.
            PrecisionModel pm = new PrecisionModel();
            GeometryFactory gFact = new GeometryFactory(pm, 0);
            WKTReader wktReader = new WKTReader(gFact);
            return wktReader.read(wkt);
        }
        else if (o instanceof Geometry) {
            return (Geometry)o;
        }
        else {
            return null;
        }
    }
}
