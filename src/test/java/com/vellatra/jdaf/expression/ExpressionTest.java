/*
 * Checks single behaviours of the expression classes, mostly on literal expressions. Column
 * references are checked against a one-column geometry row.
 */
package com.vellatra.jdaf.expression;

import java.sql.Timestamp;

import org.junit.Assert;
import org.junit.Test;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vividsolutions.jts.io.WKTReader;

public class ExpressionTest {

	@Test
	public void testTimestampExpressionEvaluatesOperators() throws Exception {
		// Arguments are evaluated first, so the day 1+1 gives January 2.
		Assert.assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), new TimestampExpression("timestamp(2020,1,1+1)").evaluate());
	}

	@Test
	public void testSymDifference() throws Exception {
		// Two 2x2 squares overlap in a 1x2 strip. Each keeps 2 units outside the other, so the
		// symmetric difference has area 4.
		Assert.assertEquals(4.0, new GeometryExpression("symdifference('POLYGON((0 0,2 0,2 2,0 2,0 0))', 'POLYGON((1 0,3 0,3 2,1 2,1 0))')", false).evaluate().getArea(), 1e-9);
	}

	@Test
	public void testRelateTakesWkt() throws Exception {
		RowMetadata rm = new RowMetadata("g", new ColumnMetadata[] {new ColumnMetadata("GEOM", ColumnTypes.GEOMETRY)});
		Row row = rm.createRow();
		row.column("GEOM").set(new WKTReader().read("POLYGON((0 0,2 0,2 2,0 2,0 0))"));
		// The second geometry is given as WKT text. The pattern 'T********' requires the interiors
		// to meet, which holds because (1 1) lies inside the square.
		Assert.assertTrue(new Predicate("relate(GEOM, 'POINT(1 1)', 'T********')").evaluate(row));
	}

	@Test
	public void testLPad() throws Exception {
		Assert.assertEquals("007", new StringExpression("lpad('7', 3, '0')").evaluate());
	}

	@Test(expected = ExprException.class, timeout = 5000)
	public void testLPadWithEmptyPadFails() throws Exception {
		// An empty pad string can never lengthen the value. The test expects an ExprException
		// within the 5-second timeout.
		new StringExpression("lpad('7', 3, '')").evaluate();
	}

	/** Input ending inside an outer parenthesis is refused in predicates and expressions alike. */
	@Test
	public void testUnclosedParenthesisIsRefused() {
		// Each string leaves one '(' unclosed: the first in a bare predicate, the second inside an
		// arithmetic operand.
		for (String s : new String[] {"((1=1)", "1 = ((1+2)"}) {
			try {
				new Predicate(s);
				Assert.fail(s);
			} catch (ExprException e) {
			}
		}
	}

	/** Only a wildcard lets the pattern float at that end of the value. */
	@Test
	public void testLikeIsAnchored() throws Exception {
		// Matching ignores case here, as 'abc%' matches 'ABCDE'.
		Assert.assertTrue(new Predicate("'ABCDE' like 'abc%' and 'ABCDE' like '%cde' and 'ABCDE' like '%bcd%'").evaluate());
		// Without a leading or trailing %, 'bcd' must sit at that end of 'ABCDE', so all three
		// fail.
		Assert.assertFalse(new Predicate("'ABCDE' like 'bcd%' or 'ABCDE' like '%bcd' or 'ABCDE' like 'bcd'").evaluate());
	}
}
