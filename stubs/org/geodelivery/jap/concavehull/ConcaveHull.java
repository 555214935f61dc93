// Replacement for the org.geodelivery.jap.concavehull library, written for this
// project on JTS 1.13. Only the members used by ConcaveHullFunction are provided.
package org.geodelivery.jap.concavehull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.operation.union.CascadedPolygonUnion;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

/**
 * Concave hull of the points of a geometry: the points are Delaunay-triangulated,
 * triangles whose longest edge exceeds a threshold are dropped and the rest are
 * unioned. The threshold is a base edge length chosen by the heuristic (shortest,
 * median or longest triangulation edge) multiplied by alpha.
 */
public class ConcaveHull {

  /** Which triangulation edge length the threshold is based on. */
  public enum ThresholdHeuristic { MIN, MED, MAX }

  private final ThresholdHeuristic heuristic;
  private final double alpha;

  public ConcaveHull(ThresholdHeuristic heuristic, double alpha) {
    this.heuristic = heuristic;
    this.alpha = alpha;
  }

  public Geometry transform(Geometry geom) {
    Geometry convex = geom.convexHull();
    if (convex.getDimension() < 2) {
      return convex;
    }
    GeometryFactory factory = geom.getFactory();
    DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
    builder.setSites(geom);
    Geometry triangles = builder.getTriangles(factory);
    double threshold = baseLength(builder.getEdges(factory)) * alpha;

    List<Geometry> kept = new ArrayList<Geometry>();
    for (int i = 0; i < triangles.getNumGeometries(); i++) {
      Geometry triangle = triangles.getGeometryN(i);
      if (longestEdge(triangle) <= threshold) {
        kept.add(triangle);
      }
    }
    if (kept.isEmpty()) {
      return convex;
    }
    Geometry hull = CascadedPolygonUnion.union(kept);
    if (hull == null || hull.isEmpty() || hull.getArea() <= 0) {
      return convex;
    }
    return hull;
  }

  private double baseLength(Geometry edges) {
    int n = edges.getNumGeometries();
    double[] lengths = new double[n];
    for (int i = 0; i < n; i++) {
      lengths[i] = edges.getGeometryN(i).getLength();
    }
    Arrays.sort(lengths);
    switch (heuristic) {
      case MIN:
        return lengths[0];
      case MAX:
        return lengths[n - 1];
      default:
        return lengths[n / 2];
    }
  }

  private static double longestEdge(Geometry triangle) {
    Coordinate[] c = triangle.getCoordinates();
    double max = 0;
    for (int i = 0; i + 1 < c.length; i++) {
      max = Math.max(max, c[i].distance(c[i + 1]));
    }
    return max;
  }
}
