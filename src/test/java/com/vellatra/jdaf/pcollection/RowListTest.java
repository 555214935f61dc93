package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import org.junit.Assert;
import org.junit.Test;

public class RowListTest {

	private static RowMetadata meta(String name, int type) {
		return new RowMetadata("m", new ColumnMetadata[] {new ColumnMetadata(name, type)});
	}

	/** A row joins a list only when its columns match the list's by name (any case) and type. */
	@Test
	public void testAddChecksColumns() {
		RowList l = meta("A", ColumnTypes.INT).createRowList();
		l.add(meta("a", ColumnTypes.INT).createRow());
		for (RowMetadata other : new RowMetadata[] {meta("B", ColumnTypes.INT), meta("A", ColumnTypes.STRING)}) {
			try {
				l.add(other.createRow());
				Assert.fail("added a row of " + other.column(0).getName());
			} catch (IllegalArgumentException expected) {
			}
		}
		Assert.assertEquals(1, l.size());
	}
}
