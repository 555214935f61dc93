/*
 * Splits a polygon or multipolygon into the pieces formed by cutting it with extra geometries. The
 * boundary lines of the input and the line strings found in the cutting geometries are gathered
 * into one list. That list is unioned and then polygonized, and each resulting face is kept only
 * if its interior point lies inside the input. Any other geometry type, or an input with no
 * boundary lines, yields an empty list.
 */
package com.vellatra.jdaf.global;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryComponentFilter;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;
import com.vividsolutions.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

 public class PolygonSplitter
{
    GeometryFactory geomFact = null;

    static class LineStringExtractor extends ArrayList<LineString> implements GeometryComponentFilter
    {
        GeometryFactory lineStringFactory = null;

        public LineStringExtractor()
        {
        }

        public LineStringExtractor(GeometryFactory lineStringFactory)
        {
            this.lineStringFactory = lineStringFactory;
        }

        @Override
        public void filter(final Geometry g)
        {
            if (g instanceof LineString)
            {
                LineString l = (LineString) g;
                // Linear rings are copied into plain line strings only when a factory was
                // supplied; other line strings, or rings when no factory is set, are added
                // unchanged.
                if (lineStringFactory != null && l instanceof LinearRing)
                {
                    l = lineStringFactory.createLineString(l.getCoordinates());
                }
                add(l);
            }
        }
    }

    public PolygonSplitter(GeometryFactory gf)
    {
        geomFact = gf;
    }

    public List<Polygon> split(final Polygon polyGeom, final Geometry... lineWork)
    {
        return split((Geometry) polyGeom, lineWork);
    }

    public List<Polygon> split(MultiPolygon polyGeom, Geometry... lineWork)
    {
        return split((Geometry) polyGeom, lineWork);
    }

    public List<Polygon> split(Geometry polyGeom, Geometry... lineWork)
    {
        List<Polygon> resultPolyList = new ArrayList<>();

        if (!(polyGeom instanceof Polygon) && !(polyGeom instanceof MultiPolygon))
        {
            return resultPolyList;
        }

        LineStringExtractor lineExtractor = new LineStringExtractor(geomFact);
        polyGeom.apply(lineExtractor);

        // This check runs before the cut lines are added, so cut lines alone never produce pieces.
        if (lineExtractor.size() == 0)
            return resultPolyList; // polygon has no boundary lines

        for (Geometry g : lineWork)
        {
            g.apply(lineExtractor);
        }

        // union the lines together
        UnaryUnionOp uOp = new UnaryUnionOp(lineExtractor);
        // The union nodes the lines at every crossing, which the polygonizer needs in order to
        // form closed faces.
        Geometry union = uOp.union();

        // polygonize all of the lines
        Polygonizer polygonizer = new Polygonizer();
        polygonizer.add(union);
        Collection<Polygon> polys = polygonizer.getPolygons();

        // keep only the pieces lying inside the original geometry
        for (Polygon p : polys)
        {
            // A face inside one of the input's holes, for example, fails this test and is dropped.
            if (polyGeom.contains(p.getInteriorPoint()))
            {
                resultPolyList.add(p);
            }
        }

        return resultPolyList;
    }
}
