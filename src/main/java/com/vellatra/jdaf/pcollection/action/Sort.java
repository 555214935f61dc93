/*
 * Sorts the rows of each row list by up to 32 keys. Each key is a column given by index or name,
 * with ascending or descending order and an optional comparator. For a row list, names are turned
 * into indexes for that list, quickSort_2 reorders the list in place, and the configured keys are
 * restored in finally. A composite has each child sorted and is returned itself. The key arrays
 * and the depth counters are instance state that changes during a sort.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

public class Sort extends Action {
	private static final JdafLogger logger = new JdafLogger(Sort.class);
	public class NumericStringCompareInterface implements CompareColumns {
		public int compare(Column left, Column right) {
			String as = left.toString();
			String bs = right.toString();
			return NumericStringCompare.numericStringCompareNull(as,bs);
		}
	}
	public interface CompareColumns {
		public int compare(Column a, Column b);
	}
	/**
	 * When true, a successful quickSort prints the row count, the deepest recursion and the
	 * elapsed time.
	 */
	protected static boolean showStat = false;
	
	protected static final long quicksortMethod = 2;
	
	private final int max = 32;
	protected int count;
	/**
	 * -1 marks a key given by name in orderName, and "" marks a key given by index.
	 */
	protected int[] orderIdx;
	private String[] orderName;
	protected boolean[] orderAsc;
	protected CompareColumns[] orderFunc;
	protected long depth = 0;
	protected long maxDepth = 0;
	public Sort() {
		super();
		orderIdx = new int[max];
		orderName = new String[max];
		orderAsc = new boolean[max];
		orderFunc = new CompareColumns[max];
		clear();
	}
	public Sort(Action actionBefore) {
		super(actionBefore);
		orderIdx = new int[max];
		orderName = new String[max];
		orderAsc = new boolean[max];
		orderFunc = new CompareColumns[max];
		clear();
	}
	public void clear() {
		for(int i=0 ; i<max ; i++) {
			orderIdx[i] = -1;
			orderName[i] = "";
			orderFunc[i] = null;
			orderAsc[i] = true;
		}
		count = 0;
		depth = 0;
		maxDepth = 0;
	}
	
	public void addColumn(int i, boolean ascending) {
		addColumn(i, ascending, null);
	}
	
	public void addColumnAsc(int i) {
		addColumn(i,true);
	}
	public void addColumnDesc(int i) {
		addColumn(i,false);
	}
	public void addColumnNumericStringAsc(int i) {
		addColumnNumericString(i,true);
	}
	public void addColumnNumericStringDesc(int i) {
		addColumnNumericString(i,false);
	}
	public void addColumnNumericString(int i, boolean ascending) {
		addColumn(i,ascending,new NumericStringCompareInterface());
	}
	public void addColumnNumericString(String name, boolean ascending) {
		addColumn(name,ascending,new NumericStringCompareInterface());
	}
	public void addColumn(int i, boolean ascending, CompareColumns func) {
		// Negative indexes, and keys beyond the first 32, are ignored without any error.
		if ((i>=0)&&(count<max)) {
			orderIdx[count] = i;
			orderAsc[count] = ascending;
			orderFunc[count] = func;
			count++;
		}
	}
	public void addColumnAsc(int i, CompareColumns func) {
		addColumn(i,true,func);
	}
	public void addColumnDesc(int i, CompareColumns func) {
		addColumn(i,false,func);
	}
	public void addColumnAsc(String name) {
		addColumn(name, true);
	}
	public void addColumnDesc(String name) {
		addColumn(name, false);
	}
	public void addColumn(String name, boolean ascending) {
		addColumn(name, ascending, null);
	}
	public void addColumn(String name, boolean ascending, CompareColumns func) {
		if ((!name.equals(""))&&(count<max)) {
			orderName[count] = name;
			orderAsc[count] = ascending;
			orderFunc[count] = func;
			count++;
		}
	}	
	protected PCollection doAction(Row r) {
		return r;
	}
	protected PCollection doAction(RowList l) {
		// Names are resolved to indexes for this list only, unknown names are skipped, and the
		// configured columns are restored after sorting.
		int[] savedIdx = orderIdx;
		boolean[] savedAsc = orderAsc;
		CompareColumns[] savedFunc = orderFunc;
		int savedCount = count;
		int[] newIdx = new int[max];
		boolean[] newAsc = new boolean[max];
		CompareColumns[] newFunc = new CompareColumns[max];
		int idx = 0;
		for(int i=0 ; i<count ; i++) {
			// Name-based entries are resolved; entries given by index are kept as they are.
			int oi = orderIdx[i];
			if (oi<0) {
				oi = l.metadata().columnIndex(orderName[i]);
				if (oi<0) {
					logger.warn("column name '"+orderName[i]+"' does not exist");
					continue;
				}
			}
			newIdx[idx] = oi;
			newAsc[idx] = orderAsc[i];
			newFunc[idx] = orderFunc[i];
			idx++;
		}
		orderIdx = newIdx;
		orderAsc = newAsc;
		orderFunc = newFunc;
		count = idx;
		try {
			// The range covers the whole list. An empty list gives last = -1, and quickSort_2
			// leaves it as it is.
			return quickSort(l,0,l.size()-1);
		} finally {
			orderIdx = savedIdx;
			orderAsc = savedAsc;
			orderFunc = savedFunc;
			count = savedCount;
		}
	}
	@Override
	protected PCollection doAction(PComposite c) {
		for (int i=0;i<c.size();i++) {
			// The children's results are ignored, which relies on each row list being reordered in
			// place.
			doAction(c.get(i));
		}
		return c;
	}

	/**
	 * Resets the depth counters before each run. Any failure is printed and logged, then rethrown
	 * as an Error that carries only the message.
	 */
	public RowList quickSort(RowList rl, int first, int last) {
		long start=System.currentTimeMillis();
		try {
			depth=0;
			maxDepth=0;
			rl = quickSort_2(rl,first,last);
			if (showStat) System.out.println("Quicksort "+quicksortMethod+"  N="+(last-first+1)+"  Depth="+maxDepth+"  Elapsed="+((System.currentTimeMillis()-start)/1000.0)+" sec.");
			return rl;
		} catch (Throwable e) {
			System.out.println("Quicksort "+quicksortMethod+"  N="+(last-first+1)+"  Depth="+maxDepth+"  Elapsed="+((System.currentTimeMillis()-start)/1000.0)+" sec.");
			logger.error(e);
			throw new Error(e.getMessage());
		}
	}
	/**
	 * A swap-based in-place quicksort. It returns early if the range is already in order, and it
	 * uses the middle row as the pivot, first moving it to position first. Ties are broken with
	 * compareUseHashcode, so rows equal on every key still split across both sides.
	 */
	private RowList quickSort_1(RowList rl, int first, int last) {
		if (first>=last)
			return rl;
		// Is it sorted ?
		int swapCount = 0;
		Row r1 = rl.row(first);
		for (int i=first;i<last && swapCount==0;i++) {
			Row r2 = rl.row(i+1);
			if (compare(r1,r2) > 0) {
				swapCount++;
			}
			r1=r2;
		}
		if (swapCount==0) {
			return rl;
		}
		// Is not sorted
		swap(rl, first, (first+last)/2);
		int f = first + 1;
		int l = last;
		Row first_row = rl.row(first);
		do {
			while ((f<=l) && (compareUseHashcode(rl.row(f), first_row) <= 0)) f++;
			while ((l>=f) && (compareUseHashcode(rl.row(l), first_row) > 0)) l--;
			if (f<l) {
				swap(rl, f, l);
			}
		} while (f<l);
		if (first != l) {
			swap(rl, first, l);
		}
		depth++;
		if (depth>maxDepth) {
			maxDepth = depth;
		}
		rl = quickSort_1(rl,first,l-1);
		rl = quickSort_1(rl,l+1,last);
		depth--;
		return rl;
	}
	/**
	 * A three-way quicksort. It sorts rows into new small, middle and big lists around a pivot,
	 * sorts small and big recursively, and refills rl in that order. middle is never null, because
	 * the pivot row comes from the range and compares equal to itself.
	 */
	private RowList quickSort_2(RowList rl, int first, int last) {
		depth++;
		if (depth>maxDepth) {
			maxDepth = depth;
		}
		if (first<last) {
			RowList small = null;
			RowList middle = null;
			RowList big = null;
			Row middleRow = null;
			// Ranges of at most four rows use the middle index. Larger ones use the median of
			// first, middle and last; for first = 0 and last = 9, that is rows 0, 4 and 9.
			if (last - first <= 3) {
				middleRow = rl.row((first+last)/2);
			} else {
				middleRow = this.selectMiddleRow(rl,first,last);
			}
			for (int i=first ; i<=last ; i++) {
				Row r = rl.row(i);
				int c = this.compare(r,middleRow);
				if (c<0) {
					small = addRow(small,r);
				} else if (c>0) {
					big = addRow(big,r);
				} else {
					middle = addRow(middle,r);
				}
			}
			// If every row equals the pivot, the list is already in order and stays untouched. In
			// each call, the range is the whole list, so clearing and refilling rl reorders all of
			// it.
			if (middle.size()<rl.size()) {
				rl.removeAll();
				if (small!=null) {
					small = quickSort_2(small, 0, small.size()-1);
					addRows(rl,small);
					small.removeAll();
					small=null;
				}
				addRows(rl,middle);
				if (big!=null) {
					big = quickSort_2(big, 0, big.size()-1);
					addRows(rl,big);
					big.removeAll();
					big=null;
				}
			}
			middle.removeAll();
			middle=null;
		}
		depth--;
		return rl;
	}	
	private RowList addRow(RowList rl, Row r) {
		if (rl==null) {
			rl = r.getMetadata().createRowList();
		}
		rl.add(r);
		return rl;
	}
	private void addRows(RowList rl, RowList small) {
		for (int i=0;i<small.size();i++) {
			rl.add(small.row(i));
		}
	}
	protected RowList selectionSort(RowList rl, int first, int last) {
		for(int i=first; i<last; i++) {
			Row smallest = rl.row(i);
			int smallest_idx = i;
			for(int h=i+1; h<=last; h++) {
				Row r2 = rl.row(h);
				if (compare(smallest,r2) > 0) {
					smallest = r2;
					smallest_idx = h;
				}
			}
			if (i!=smallest_idx) {
				swap(rl, smallest_idx, i);
			}
		}
		return rl;
	}
	/**
	 * Stops as soon as a pass makes no swap. After each pass, the largest row of the range is at
	 * position l.
	 */
	protected RowList bubbleSort(RowList rl, int first, int last) {
		int swapCount=1;
		for (int l=last; l>first && swapCount > 0; l--) {
			swapCount=0;
			Row r2 = rl.row(first);
			for (int i=first;i<l;i++) {
				Row r1 = rl.row(i);
				r2 = rl.row(i+1);
				if (compare(r1,r2) > 0) {
					swap(rl, i, i+1);
					swapCount++;
				}
			}
		}
		return rl;
	}
	/**
	 * Rows that are equal on every key are ordered by hashCode, so only rows with the same
	 * hashCode still compare as 0.
	 */
	protected int compareUseHashcode(Row r1, Row r2) {
		int c = this.compare(r1, r2);
		if (c==0) {
			if (r1.hashCode()<r2.hashCode()) {
				return -1;
			} else if (r1.hashCode()>r2.hashCode()) {
				return 1;
			}
		}
		return c;
	}
	/**
	 * Keys are tried in order, and the first non-zero result decides. The sign is flipped for
	 * descending keys: with column 1 ascending and column 3 descending, rows that tie on column 1
	 * with values 2 and 5 give -1, which becomes 1, so 5 comes first.
	 */
	protected int compare(Row r1, Row r2) {
		int c;
		int oi;
		Column c1, c2;
		for(int i=0; i<count ; i++) {
			c = 0;
			oi = orderIdx[i];
			c1 = r1.column(oi);
			c2 = r2.column(oi);
			if (orderFunc[i]!=null) c = orderFunc[i].compare(c1,c2);
			else c = c1.compare(c2);
			if (c!=0) {
				if (orderAsc[i])
					return c;
				else
					return -c;
			}
		}
		return 0;
	}
	protected void swap(RowList rl, int a, int b) {
		Row c = rl.row(a);
		rl.set(a,rl.row(b));
		rl.set(b,c);
	}
	/**
	 * Picks the median of three by bubble sorting a three-row copy and taking its middle row.
	 */
	private Row selectMiddleRow(RowList rl, int first, int last) {
		RowList rl2 = rl.getMetadata().createRowList();
		rl2.add(rl.row(first));
		rl2.add(rl.row((first+last)/2));
		rl2.add(rl.row(last));
		rl2 = bubbleSort(rl2, 0, 2);
		return rl2.row(1);
	}
}
