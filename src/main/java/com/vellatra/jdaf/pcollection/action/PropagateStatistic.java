/*
 * Combines the statistic row lists of a composite's children into one statistic row list for the
 * composite itself. doAction(PComposite) passes each child through doAction again, so nested
 * composites are handled from the bottom up. It then reads one row list per child result, adding
 * counts and sums and keeping the extremes for each row position. Last, it appends a row list
 * named STATNAME that holds the totals and averages, plus any value from a configured expression.
 * Rows are matched by position, so every child list must list its statistics in the same order.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.expression.ExtendedArrayAdapter;
import com.vellatra.jdaf.expression.NumExpression;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

public class PropagateStatistic extends Action {
	public static final String STATNAME = "*stat*";
	private final int MAXCOL = 32;
	private final int SUM = 0;
	private final int AVG = 1;
	private final int MIN = 2;
	private final int MAX = 3;
	private final int COUNT = 4;
	private final String[] suffix = {"sum", "avg", "min", "max", "count"};
	/**
	 * Parallel arrays with a fixed size: entry l pairs an expression with the column name it
	 * applies to. addSumExpression fills them in order, so at most MAXCOL expressions can be
	 * added.
	 */
	private NumExpression[] sumExpr = new NumExpression[MAXCOL];
	private String[] 		sumExprName = new String[MAXCOL];
	private int exprCount=0;
	
	public PropagateStatistic() {
		for(int i=0;i<sumExpr.length;i++) {
			sumExpr[i]=null;
			sumExprName[i]=null;
		}
	}
	public PropagateStatistic(Action actionBefore) {
		super(actionBefore);
		for(int i=0;i<sumExpr.length;i++) {
			sumExpr[i]=null;
			sumExprName[i]=null;
		}
	}
	public void addSumExpression(String columnName, NumExpression sumExpr) {
		this.sumExpr[exprCount]=sumExpr;
		this.sumExprName[exprCount]=columnName;
		exprCount++;
	}
	
	@Override
	public PCollection doAction(PComposite c) {
		
		// A null or empty composite yields null rather than an empty result.
		if (c==null || c.size()<1) return null;
		
		PComposite newC = new PComposite(c.getName());
		newC.setColumnName(c.getColumnName());
		
		String[] name = new String[MAXCOL];
		// The first index is the SUM..COUNT position in suffix and the second is the row position.
		// The adapter is given these arrays before they are filled, and the expressions are
		// evaluated through it at the end.
		double[][] values = new double[suffix.length][MAXCOL];
		NumExpression[] expr = new NumExpression[MAXCOL];
		
		ExtendedArrayAdapter valueAdapter = new ExtendedArrayAdapter(name, suffix, values);
		 
		for (int i = 0; i < name.length; i++) {
			values[SUM][i] = 0.0d;
			values[AVG][i] = 0.0d;
			// Extremes start at the opposite bounds, so the first real value always replaces them.
			values[MIN][i] = Double.MAX_VALUE;
			values[MAX][i] = -Double.MAX_VALUE;
			values[COUNT][i] = 0.0d;
			expr[i]=null;
		}
		
		for(int i=0;i<c.size();i++) {
			newC.add(this.doAction(c.get(i)));
		}
		for (int i = 0; i < newC.size() ; i++ ) {
			PCollection pc = null;
			PCollection x = newC.get(i);
			if (x!=null) {
				if (x.isPComposite()) {
					PComposite pcTemp = x.toPComposite();
					// A composite built by this method ends with its own statistic list, because
					// stat is added last, so the last element is taken whenever there is more than
					// one.
					if (pcTemp.size()>1) {
						pc = pcTemp.get(pcTemp.size()-1);
					} else {
						pc = pcTemp.get(0);
					}
				} else {
					pc = x;
				}
				if (pc.isRowList()) {
					RowList rl = pc.toRowList();
					
					for (int h = 0 ; h<rl.size() ; h++) {
						Row r = rl.row(h);
						// The name comes from the first list that has a row at this position.
						// Later lists are assumed to follow the same order.
						if (name[h]==null) name[h] = r.column(Statistic.NAME).toString();
						
						values[COUNT][h]+=r.column(Statistic.N).toDouble();
						double tmpSum = r.column(Statistic.SUM).toDouble();
						// A null or NaN sum is skipped, but its N is still added to the count.
						if (!r.column(Statistic.SUM).isNull() && !Double.isNaN(tmpSum)) { 
							values[SUM][h] += tmpSum;
						}
						double tmpMin = r.column(Statistic.MIN).toDouble();
						if (values[MIN][h]>tmpMin) {
							values[MIN][h]=tmpMin;
						}
						double tmpMax = r.column(Statistic.MAX).toDouble();
						if (values[MAX][h]<tmpMax) {
							values[MAX][h]=tmpMax;
						}
						for (int l=0 ; l<exprCount ; l++) {
							if (sumExprName[l]!=null) { 
							// Names are matched without regard to case. If several configured
							// names match, the last one wins.
							if (name[h].equalsIgnoreCase(sumExprName[l])) {
								expr[h]=sumExpr[l];
							}
						}
						}
					}
				}
			}
		}
		
		// Create statistic row list
		RowList stat = Statistic.getMetadata().createRowList();
		stat.setName(STATNAME);
		
		// Output stops at the first position whose count is 0, so a gap ends the list.
		for (int k=0;k<name.length && values[COUNT][k]>0;k++) {
			// Create intended statistic on next level
			Row r = stat.createRow();
			r.column(Statistic.NAME).set(name[k]);
			
			// Grouping column: build the statistic from the group names
			if (name[k].equalsIgnoreCase(newC.getColumnName())) {
				double m_sum = 0.0d;
				double m_min = 0.0d;
				double m_max = 0.0d;
				double m_avg = 0.0d;
				long m_count = c.size();
				
				values[COUNT][k]=m_count;
				if (m_count>0) {
					m_min = Double.MAX_VALUE;
					m_max = -Double.MAX_VALUE;
				}
				try { // Some columns maybe Integer empty ...
				for (int i = 0; i < c.size() ; i++ ) {
					double v = Double.parseDouble(c.get(i).getName());
					if (v<m_min) m_min = v;
					if (v>m_max) m_max = v;
					m_sum += v;
				}
				values[SUM][k] = m_sum;
				values[MIN][k] = m_min;
				values[MAX][k] = m_max;
				} catch(Exception e) {
				}
			}
			
			r.column(Statistic.N).set(values[COUNT][k]);
			r.column(Statistic.SUM).set(values[SUM][k]);
			r.column(Statistic.MIN).set(values[MIN][k]);
			r.column(Statistic.MAX).set(values[MAX][k]);
			if (values[COUNT][k]>0) {  // Avoid 1/0 in avg
				double average = values[SUM][k]/values[COUNT][k];
				r.column(Statistic.AVG).set(average);
				values[AVG][k] = average;
			} else {
				System.out.println(name[k]+" count 0");
			}
			// If evaluation fails, SUMEXPR is left unset and the error is dropped.
			if (expr[k]!=null) {
				try {
					double result = expr[k].evaluate(valueAdapter);
					r.column(Statistic.SUMEXPR).set(result);
				} catch(Exception e) {
				}
			}
		}
		newC.add(stat);
		return newC;
	}

	@Override
	public PCollection doAction(Row row) {
		// Single rows give no statistic.
		return null;
	}
	@Override
	public PCollection doAction(RowList rowList) {
		// Row lists come back unchanged, so leaf statistic lists reach the accumulation loop as
		// they are.
		return rowList;
	}

}
