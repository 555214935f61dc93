/*
 * Builds a new row list that holds only the chosen columns, in the order they were added. Each
 * slot names its column either by index or by name. Names are resolved against each list's own
 * metadata, and names that do not exist are dropped. A single row is wrapped in a one-row list
 * first, so rows and lists share one path.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;

import java.util.Vector;

public class SelectColumns extends Action {
	/**
	 * Parallel vectors: in each slot exactly one of the two entries is non-null, and an index slot
	 * takes priority.
	 */
	protected Vector columnIdx;
	protected Vector columnName;
	/**
	 * The number of active slots. clear() resets it without shrinking the vectors, so later
	 * addColumn calls overwrite old slots instead of appending.
	 */
	protected int count;
	public SelectColumns() {
		super();
		columnIdx = new Vector();
		columnName = new Vector();
		clear();
	}
	public SelectColumns(Action actionBefore) {
		super(actionBefore);
		columnIdx = new Vector();
		columnName = new Vector();
		clear();
	}
	public void clear() {
		columnIdx.clear();
		columnName.clear();
		count = 0;
	}
	public void addColumn(int idx) {
		if (count>=columnIdx.size()) {
			columnIdx.add(new Integer(idx));
			columnName.add(null);
		} else {
			columnIdx.set(count,new Integer(idx));
			columnName.set(count,null);
		}
		count++;
	}
	public void addColumn(String name) {
		if (count>=columnIdx.size()) {
			columnIdx.add(null);
			columnName.add(name);
		} else {
			columnIdx.set(count,null);
			columnName.set(count,name);
		}
		count++;
	}
	protected PCollection doAction(Row r) {
		// Make a rowlist
		RowList l = new RowList(r.getName(),r.metadata());
		l.add(r);
		return doAction(l);
	}
	protected PCollection doAction(RowList l) {
		// idx is sized for every slot, but only count2 entries are filled. For example, slots 2,
		// "missing" and "name" give count2 = 2 when only "name" exists.
		int[] idx = new int[count];
		int count2 = 0;
		RowMetadata rm = l.metadata();
		for (int i = 0 ; i < count ; i++) {
			Object obj = columnIdx.get(i);
			if (obj!=null) {
				idx[count2]=((Integer)obj).intValue();
				count2++;
			} else {
				obj = columnName.get(i);
				if (obj!=null) {
					String name = (String)obj;
					if (rm.columnExist(name)) {
						idx[count2]=rm.columnIndex(name);
						count2++;
					}
				}

			}
		}
		// The new metadata takes the source column definitions in slot order, so output column col
		// comes from source column idx[col].
		RowMetadata new_rm = new RowMetadata(count2);
		for (int i = 0 ; i < count2 ; i++) {
			new_rm.set(i,rm.column(idx[i]));
		}
		RowList new_rl = new_rm.createRowList();
		for (int row = 0 ; row < l.size(); row++) {
			Row r = new_rl.createRow();
			for (int col = 0 ; col < count2; col++) {
				r.setColumn(col,l.row(row).column(idx[col]));
			}
		}
		return new_rl;
	}
}
