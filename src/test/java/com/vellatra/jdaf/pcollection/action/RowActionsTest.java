/*
 * Runs the Sort, Group and TruncateColumnNames actions on small in-memory row lists and checks the
 * rows or metadata they return. Most tests build their input with the list helper, which gives a
 * single INT or BOOLEAN column named ID; the sort-by-index test and the truncate helper build
 * wider metadata themselves.
 */
package com.vellatra.jdaf.pcollection.action;

import org.junit.Assert;
import org.junit.Test;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

public class RowActionsTest {

	/**
	 * Builds a one-column list with the column named ID, adding one row per value in the given
	 * order; with no values it returns an empty list, which the edge test relies on.
	 */
	private static RowList list(int type, Object... values) {
		RowList l = new RowMetadata("m", new ColumnMetadata[] {new ColumnMetadata("ID", type)}).createRowList();
		for (Object v : values) l.createRow().column(0).setObject(v);
		return l;
	}

	@Test
	public void testSortSkipsUnknownNameKeepsDirection() {
		Sort s = new Sort();
		// The unknown name NOPE is expected to be skipped while the descending key on ID still
		// applies, so 1, 3, 2 comes back as 3, 2, 1.
		s.addColumnAsc("NOPE");
		s.addColumnDesc("ID");
		RowList l = (RowList) s.execute(list(ColumnTypes.INT, 1, 3, 2));
		Assert.assertEquals("3 2 1", l.row(0).column(0) + " " + l.row(1).column(0) + " " + l.row(2).column(0));
	}

	@Test
	public void testSortByIndexThenName() {
		RowList l = new RowMetadata("m", new ColumnMetadata[] {new ColumnMetadata("A", ColumnTypes.INT), new ColumnMetadata("B", ColumnTypes.INT)}).createRowList();
		for (int[] v : new int[][] {{1, 2}, {1, 1}, {0, 5}}) {
			Row r = l.createRow();
			r.column(0).setObject(v[0]);
			r.column(1).setObject(v[1]);
		}
		Sort s = new Sort();
		// Column 0 ascending first, then B breaks ties: (1,2), (1,1), (0,5) is expected to sort as
		// (0,5), (1,1), (1,2), written below as "05 11 12".
		s.addColumnAsc(0);
		s.addColumnAsc("B");
		// The return value is ignored and the assertion reads l itself, so the test expects the
		// sort to reorder the list in place.
		s.execute(l);
		Assert.assertEquals("05 11 12", "" + l.row(0).column(0) + l.row(0).column(1) + " " + l.row(1).column(0) + l.row(1).column(1)
			+ " " + l.row(2).column(0) + l.row(2).column(1));
	}

	@Test
	public void testGroupByBoolean() {
		Group g = new Group();
		g.setColumn("ID");
		// Only the true group is added; of the values true, false, true, the first resulting group
		// is expected to hold the two true rows.
		g.addGroup(true);
		PComposite c = (PComposite) g.execute(list(ColumnTypes.BOOLEAN, true, false, true));
		Assert.assertEquals(2, c.get(0).toRowList().size());
	}

	/**
	 * Builds 12 INT columns, named C plus index before firstLong and LONG_COLUMN_ plus index from
	 * there on, then truncates them to 11 characters and returns the new metadata.
	 */
	private static RowMetadata truncated(int firstLong) {
		RowMetadata rm = new RowMetadata("m", 0);
		for (int i = 0; i < 12; i++) rm.add(new ColumnMetadata((i < firstLong ? "C" : "LONG_COLUMN_") + i, ColumnTypes.INT));
		TruncateColumnNames t = new TruncateColumnNames();
		t.setNameLength(11);
		RowList l = rm.createRowList();
		l.createRow();
		return ((RowList) t.execute(l)).metadata();
	}

	@Test
	public void testTruncateColumnNames() {
		// LONG_COLUMN_10 has 14 characters; the expected name keeps the 9-character prefix
		// LONG_COLU and appends the two-digit index, giving exactly 11 characters.
		Assert.assertEquals("LONG_COLU10", truncated(0).column(10).getName());
		Assert.assertEquals("LONG_COLU11", truncated(11).column(11).getName());
	}

	/** Short names, a row whose names all fit, and an empty list. */
	@Test
	public void testTruncateColumnNamesEdges() {
		// With default settings even the short name ID is expected to get the two-digit index
		// appended, giving ID00 for column 0.
		Assert.assertEquals("ID00", ((RowList) new TruncateColumnNames().execute(list(ColumnTypes.INT, 1))).metadata().column(0).getName());
		TruncateColumnNames t = new TruncateColumnNames();
		t.setNameLength(11);
		// Executed on a single Row instead of a list, the action is expected to return a Row whose
		// value is unchanged.
		Assert.assertEquals(7, ((Row) t.execute(list(ColumnTypes.INT, 7).row(0))).column(0).toInt());
		Assert.assertEquals(0, ((RowList) new TruncateColumnNames().execute(list(ColumnTypes.INT))).size());
	}
}
