// Replacement for the org.geodelivery.jap.concavehull library, written for this
// project on JTS 1.13. Only the members used by ConcaveHullFunction are provided.
package org.geodelivery.jap.concavehull;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Hull that snaps onto the points of a geometry without a user-given parameter:
 * a {@link ConcaveHull} using the median triangulation edge length times a fixed
 * default factor as the threshold.
 */
public class SnapHull {

  private static final double DEFAULT_ALPHA = 2.0;

  public Geometry transform(Geometry geom) {
    return new ConcaveHull(ConcaveHull.ThresholdHeuristic.MED, DEFAULT_ALPHA).transform(geom);
  }
}
