/*
 * Builds one summary row per chosen column of a row list. For numeric cells it records count, sum,
 * average, minimum and maximum; for other cells it records the first string and a joined list of
 * distinct strings; it can also evaluate a numeric expression over those aggregates. Columns are
 * registered with addColumn before a run, and doAction resolves them against the incoming
 * metadata, keeping the result until a different metadata object arrives. Output rows use the
 * static nine-column layout from getMetadata, addressed by the NAME to CONCATSTRING constants, and
 * a single row is wrapped in a one-row list and takes the same path.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.expression.ExtendedArrayAdapter;
import com.vellatra.jdaf.expression.NumExpression;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

public class Statistic extends Action {

public static final int NAME= 0;
public static final int N= 1;
public static final int SUM= 2;
public static final int AVG= 3;
public static final int MIN= 4;
public static final int MAX= 5;
public static final int SUMEXPR= 6;
public static final int FIRSTSTRING= 7;
public static final int CONCATSTRING= 8;

private static RowMetadata statRm= null;

protected RowMetadata lastRowMeta= null;

/**
 * Every addColumn overload silently drops registrations beyond this many.
 */
protected static final int maxCount= 25;
protected int count= 0;
/**
 * A value of -1 means the slot was registered by name instead.
 */
protected int[] colIdx= new int[maxCount];
protected String[] colName= new String[maxCount];
protected NumExpression[] sumExpr= new NumExpression[maxCount];

protected int colCount= 0;
/**
 * Resolved indices and names for lastRowMeta, rebuilt only when the metadata reference changes.
 */
protected int[] col= null;
protected String[] name= null;

/**
 * When false, null cells still raise n without adding to sum, so 2, null and 4 give n 3 and avg 2;
 * when true they give n 2 and avg 3.
 */
protected boolean skipNullValues= false;

public static RowMetadata getMetadata() {
  if (statRm==null) {
  	statRm= new RowMetadata(9);
  	statRm.set(NAME,   new ColumnMetadata("name", ColumnTypes.STRING));
  	statRm.set(N,      new ColumnMetadata("n", ColumnTypes.LONG));
  	statRm.set(SUM,     new ColumnMetadata("sum", ColumnTypes.DOUBLE));
  	statRm.set(AVG,     new ColumnMetadata("avg", ColumnTypes.DOUBLE));
  	statRm.set(MIN,     new ColumnMetadata("min", ColumnTypes.DOUBLE));
  	statRm.set(MAX,     new ColumnMetadata("max", ColumnTypes.DOUBLE));
  	statRm.set(SUMEXPR,     new ColumnMetadata("sumexpr", ColumnTypes.DOUBLE));
  	statRm.set(FIRSTSTRING,     new ColumnMetadata("firststring", ColumnTypes.STRING));
  	statRm.set(CONCATSTRING,     new ColumnMetadata("concatstring", ColumnTypes.STRING));
  }
  return statRm;
}

public Statistic() {
	super();
	// Makes sure statRm exists before doAction builds its output list from it.
	getMetadata();
  for (int i= 0; i<maxCount; i++) {
    colIdx[i]= -1;
    colName[i]= "";
    sumExpr[i]= null;
  }
}

public Statistic(Action actionBefore) {
	super(actionBefore);
	getMetadata();
	for (int i= 0; i<maxCount; i++) {
    colIdx[i]= -1;
    colName[i]= "";
    sumExpr[i]= null;
  }
}

public void addColumn(int idx) {
  if (count<maxCount) {
    colIdx[count]= idx;
    count++;
  }
}

public void addColumn(String name) {
  if (count<maxCount) {
    colName[count]= name;
    count++;
  }
}

public void addColumn(int idx, NumExpression sumExpr) {
  if (count<maxCount) {
    colIdx[count]= idx;
    this.sumExpr[count]= sumExpr;
    count++;
  }
}

public void addColumn(String name, NumExpression sumExpr) {
  if (count<maxCount) {
    colName[count]= name;
    this.sumExpr[count]= sumExpr;
    count++;
  }
}

protected PCollection doAction(Row r) {
	RowList l= new RowList(r.getName(), r.metadata());
	l.add(r);
	return doAction(l);
}

protected PCollection doAction(RowList l) {
	if (l==null) return null;
	RowMetadata rm= l.metadata();
	// Compared by reference, so an equal but distinct metadata object still triggers
	// re-resolution.
	if (rm!=lastRowMeta) {
		lastRowMeta= rm;
		col= new int[count];
		name= new String[count];
		colCount= 0;
		for (int i= 0; i<count; i++) {
			ColumnMetadata cm= null;
	  	if (colIdx[i]>-1) {
				cm= rm.column(colIdx[i]);
	  	} else {
	  		cm= rm.column(colName[i]);
	  	}
	  	if (colIdx[i]>-1) {
	  		col[colCount]= colIdx[i];
	  	} else {
	  		col[colCount]= l.metadata().columnIndex(colName[i]);
	  	}
	  	name[colCount]= cm.getName();
	  	colCount++;
		}
	}
	
	final int SUM_I= 0;
	final int AVG_I= 1; 
	final int MIN_I= 2; 
	final int MAX_I= 3; 
	final int COUNT_I= 4; 
	String[] suffix= {"sum", "avg", "min", "max", "count"};
	// Rows follow the suffix order through the *_I constants, so the expression adapter can
	// address each aggregate by column name and suffix.
	double[][] values= new double[suffix.length][colCount];
	String[] firstString= new String[colCount];
	String[] concatString= new String[colCount];
	for (int i= 0; i<colCount; i++) {
		// NaN marks that no numeric value has been seen yet, so the first value replaces the sum
		// instead of being added to it.
		values[SUM_I][i]= Double.NaN;
		values[AVG_I][i]= Double.NaN;
		values[MIN_I][i]= Double.NaN;
		values[MAX_I][i]= Double.NaN;
		values[COUNT_I][i]= 0;
	}

	for (int i= 0; i<l.size(); i++) {
		Row r= l.row(i);
		for (int h= 0; h<colCount; h++) {
			Column c= r.column(col[h]);
			if (!c.isNull() || (skipNullValues==false)) {
				values[COUNT_I][h]++;
				if (!c.isNull() && c.isNumeric()) {
					double v= c.toDouble();
					if (Double.isNaN(values[SUM_I][h])) {
						values[SUM_I][h]= v;
					} else {
						values[SUM_I][h]+= v;
					}
					if (Double.isNaN(values[MIN_I][h]) || v<values[MIN_I][h]) values[MIN_I][h]= v;
					if (Double.isNaN(values[MAX_I][h]) || v>values[MAX_I][h]) values[MAX_I][h]= v;
				} else {
					// Non-numeric cells land here, and so do null cells when skipNullValues is
					// false; a null string is ignored.
					String s= c.toString();
					if (s!=null) {
						if (firstString[h]==null) firstString[h]= s;
						if (concatString[h]==null) {
							concatString[h]= s;
						} else if (!concatString[h].equalsIgnoreCase(s)) {
							concatString[h]+= ", "+s;
						}
					}
				}
			}
		}
	}
	
	RowList stat= new RowList(l.getName(), statRm);
	ExtendedArrayAdapter valuesAdapter= new ExtendedArrayAdapter(name, suffix, values);
	for (int h= 0; h<colCount; h++) {
		// Rows are created in column order, so row h of stat belongs to column h in the expression
		// pass below.
		Row r= stat.createRow();
		r.column(NAME).set(name[h]);
		r.column(N).set(values[COUNT_I][h]);
		// With n zero the numeric columns stay unset; with only non-numeric cells n is positive
		// but sum is NaN, so avg is written as NaN.
		if (values[COUNT_I][h]>0) {
			values[AVG_I][h]= values[SUM_I][h]/values[COUNT_I][h];
			r.column(SUM).set(values[SUM_I][h]);
			r.column(AVG).set(values[AVG_I][h]);
			r.column(MIN).set(values[MIN_I][h]);
			r.column(MAX).set(values[MAX_I][h]);
		}
		if (firstString[h]!=null) r.column(FIRSTSTRING).set(firstString[h]);
		if (concatString[h]!=null) r.column(CONCATSTRING).set(concatString[h]);
	}
	
	for (int h= 0; h<colCount; h++) {
		// Runs only after every average has been filled in above; a failing expression is printed
		// and leaves sumexpr unset for that row.
		if (sumExpr[h]!=null) {
			try {
  			double result= sumExpr[h].evaluate(valuesAdapter);
  			stat.row(h).column(SUMEXPR).set(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
  return stat;
}

/**
 * @param skipNullValues the skipNullValues to set
 */
public void setSkipNullValues(boolean skipNullValues) {
	this.skipNullValues = skipNullValues;
}

}
