/*
 * Keeps the rows of a list whose value in one column matches any of the configured selections. A
 * selection is either a single value, matched when compare returns 0, or a range that includes
 * both ends. The column is given by index or by name, and a name is resolved for each list.
 * Selections pile up in vectors and are copied into arrays on first use after each change. A row
 * is added once for every selection it matches.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

import java.util.Vector;

public class SelectRows extends Action {
	private int selectIdx;
	private String selectName;
	protected Vector minVec;
	protected Vector maxVec;
	protected Column[] min = null;
	protected Column[] max = null;
	public SelectRows() {
		super();
		minVec = new Vector();
		maxVec = new Vector();
		clear();
	}
	public SelectRows(Action actionBefore) {
		super(actionBefore);
		minVec = new Vector();
		maxVec = new Vector();
		clear();
	}
	public void clear() {
		// An index of -1 means the column is found by selectName.
		this.selectIdx = -1;
		this.selectName = "";
		minVec.clear();
		maxVec.clear();
		min = null;
		max = null;
	}
	public void setColumn(String name) {
		this.selectIdx = -1;
		this.selectName = name;
	}
	public void setColumn(int idx) {
		this.selectIdx = idx;
		this.selectName = "";
	}
	private void addSelection(Object min, Object max) {
		minVec.add(min);
		maxVec.add(max);
		// Dropping the cached arrays makes the next doAction rebuild them from the vectors.
		this.min = null;
		this.max = null;
	}
	private void addSelection(Object value) {
		addSelection(value,null);
	}
	public void addSelection(String min, String max) {
		Column c1 = new Column(min);
		Column c2 = new Column(max);
		addSelection(c1,c2);
	}
	public void addSelection(String value) {
		Column c = new Column(value);
		addSelection(c,null);
	}
	public void addSelection(long min, long max) {
		Column c1 = new Column(min);
		Column c2 = new Column(max);
		addSelection(c1,c2);
	}
	public void addSelection(long value) {
		Column c = new Column(value);
		addSelection(c,null);
	}
	public void addSelection(double min, double max) {
		Column c1 = new Column(min);
		Column c2 = new Column(max);
		addSelection(c1,c2);
	}
	public void addSelection(double value) {
		Column c = new Column(value);
		addSelection(c,null);
	}
	/**
	 * Both bounds are the same value, so this range matches only that boolean.
	 */
	public void addSelection(boolean minMax) {
		Column c1 = new Column(minMax);
		Column c2 = new Column(minMax);
		addSelection(c1,c2);
	}
	protected PCollection doAction(Row r) {
		// Make a rowlist
		RowList l = new RowList(r.getName(),r.metadata());
		l.add(r);
		return doAction(l);
	}
	protected PCollection doAction(RowList l) {
		int idx = this.selectIdx;
		if (idx==-1) idx = l.metadata().columnIndex(this.selectName);
		// The arrays are built once and then reused until addSelection or clear resets them.
		if (this.min == null) {
			this.min = new Column[minVec.size()];
			this.max = new Column[minVec.size()];
			for (int i=0 ; i<this.minVec.size() ;i++) {
				this.min[i] = (Column)this.minVec.get(i);
				this.max[i] = (Column)this.maxVec.get(i);
			}
		}
		RowList rl = l.metadata().createRowList(l.getName());
		for (int k=0 ; k<l.size() ;k++) {
			Row r = l.row(k);
			Column c = r.column(idx);
			for (int h=0 ; h<this.minVec.size() ;h++) {
				Column min = this.min[h];
				Column max = this.max[h];
				if (max==null) {
					// There is no break after a match, so overlapping selections add a row again.
					// For example, with ranges 1..10 and the single value 5, a row holding 5
					// appears twice.
					if (c.compare(min)==0) rl.add(r);
				} else {
					// Both ends are inclusive: the range 5..10 keeps both 5 and 10.
					if (c.compare(max)<=0 && c.compare(min)>=0) rl.add(r);
				}
			}
		}
		return rl;
	}
}
