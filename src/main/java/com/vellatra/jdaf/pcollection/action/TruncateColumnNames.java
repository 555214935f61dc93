package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;

public class TruncateColumnNames extends Action {

private int nameLength= 0;
private RowMetadata rmNew= null;
private boolean doTruncate= false;

public TruncateColumnNames() {
	super();
}

public TruncateColumnNames(Action actionBefore) {
	super(actionBefore);
}

/**
 * When nothing was truncated the row is returned as it is.
 */
protected PCollection doAction(Row r) {
	Row rNew= r;
	if (r!=null) {
		if (rmNew==null) createNewRowMetadata(r);
		if (doTruncate) rNew= rmNew.createRow();
		for (int i= 0; (doTruncate && (i<r.size())); i++) {
			rNew.column(i).setObject(r.column(i).toObject());
		}
	}
	return rNew;
}

protected PCollection doAction(RowList l) {
	RowList lNew= l;
	if (l!=null) {
		// The new metadata is built from the first row only and then cached; later lists with
		// other metadata keep the first layout.
		if (rmNew==null && l.size()>0) createNewRowMetadata(l.row(0));
		Row rNew;
		// When nothing was truncated the loop does not run and the input list is returned as it
		// is.
		for (int i= 0; (doTruncate && (i<l.size())); i++) {
			rNew= (Row)doAction(l.row(i));
			if (i==0) lNew= rmNew.createRowList();
			lNew.add(rNew);
		}
	}
	return lNew;
}

protected PCollection doAction(PComposite c) {
  return null;
}

public void setNameLength(int nameLength) {
  this.nameLength= nameLength;
}

/**
 * Long names are cut to 9 characters plus the column position, e.g. column 3 becomes the first 9
 * characters plus "03" and column 12 becomes them plus "12". A long name of 9 characters or fewer
 * keeps them all.
 */
private void createNewRowMetadata(Row r) {
	doTruncate= false;
	rmNew= new RowMetadata(r.getMetadata().getName(), 0);
	RowMetadata rm= r.getMetadata();
	for (int i= 0; i<rm.size(); i++) {
		String n= rm.column(i).getName();
		if (n.length()>nameLength) {
			n= n.substring(0,Math.min(9,n.length()));
			doTruncate= true;
			if (i>9) {
				n+= i;
			} else { 
				n+= "0" + i;
			}
		}
		ColumnMetadata cmNew= new ColumnMetadata(n, rm.column(i).getType().getIndex());
		rmNew.add(cmNew);
	}
}

}
