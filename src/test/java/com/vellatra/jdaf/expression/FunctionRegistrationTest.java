/*
 * Checks the encoding functions on fixed values and the concave hull on a generated point set.
 * Each is evaluated through StringExpression or GeometryExpression.
 */
package com.vellatra.jdaf.expression;

import org.junit.Assert;
import org.junit.Test;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

/**
 * Functions registered in FunctionManager, evaluated through expressions.
 */
public class FunctionRegistrationTest {

	@Test
	public void testBase64AndBase32() throws Exception {
		// The first character is outside ASCII, so the round trip shows the text is encoded and
		// decoded as UTF-8 bytes.
		Assert.assertEquals("w4Z6cg==", new StringExpression("base64encode('\u00c6zr')").evaluate());
		Assert.assertEquals("\u00c6zr", new StringExpression("base64decode(base64encode('\u00c6zr'))").evaluate());
		Assert.assertEquals("MZXW6YQ=", new StringExpression("base32encode('foob')").evaluate());
		Assert.assertEquals("foob", new StringExpression("base32decode('MZXW6YQ=')").evaluate());
	}

	@Test
	public void testConcaveHullFollowsTheNotch() throws Exception {
		// A U of grid points: 0..10 x 0..10 without the block x 3..7, y 3..10.
		StringBuilder wkt = new StringBuilder("MULTIPOINT(");
		for (int x = 0; x <= 10; x++) {
			for (int y = 0; y <= 10; y++) {
				// Dropping the 5 x 8 block leaves 121 - 40 = 81 points.
				if (x >= 3 && x <= 7 && y >= 3) continue;
				// A separator goes before every point but the first, since 11 is the length of
				// "MULTIPOINT(".
				wkt.append(wkt.length() > 11 ? ", " : "").append(x).append(' ').append(y);
			}
		}
		Geometry points = new WKTReader().read(wkt.append(')').toString());
		RowMetadata rm = new RowMetadata("g", new ColumnMetadata[] {new ColumnMetadata("GEOM", ColumnTypes.GEOMETRY)});
		Row row = rm.createRow();
		row.column("GEOM").set(points);
		Geometry hull = new GeometryExpression("concavehull(GEOM, 1.5)").evaluate(row);
		Assert.assertEquals("Polygon", hull.getGeometryType());
		Assert.assertTrue(hull.getArea() > 0);
		// The convex hull is the full 10x10 square, area 100. A hull under 80 must reach into the
		// notch.
		Assert.assertTrue(hull.getArea() < points.convexHull().getArea() * 0.8);
	}
}
