/*
 * Writes computed values into named columns of each row, in place. addExpression queues
 * column-name and expression pairs, and doAction resolves the names to indices for the list's
 * metadata, then evaluates every expression against every row and stores the result. Evaluation
 * errors are kept in lastError and do not stop the run.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.Expression;
import com.vellatra.jdaf.expression.RowAdapter;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;

import java.util.Vector;

public class Update extends Action {

protected Vector colVec= new Vector();
protected Vector exprVec= new Vector();

protected int[] colIdx= null;
protected Expression[] expr= null;
protected RowMetadata lastMetadata= null;

protected ExprException lastError= null;

public Update() {
  super();
}

public Update(Action actionBefore) {
  super(actionBefore);
}

/**
 * Also drops the resolved arrays, so the next run rebuilds them from the emptied queues.
 */
public void clear() {
  exprVec.clear();
  colVec.clear();
  colIdx= null;
  expr= null;
  lastMetadata= null;
}

public void addExpression(String columnName, Expression expr) {
  colVec.add(columnName);
  exprVec.add(expr);
  expr= null;
  colIdx= null;
}

public ExprException getLastError() {
  return lastError;
}

protected PCollection doAction(Row r) {
	RowList l= new RowList(r.getName(), r.metadata());
	l.add(r);
	return doAction(l);
}


protected PCollection doAction(RowList l) {
  // Rebuilt after addExpression or clear, or when a metadata object with a different reference
  // arrives; each expression's value index is cleared before use with the new layout.
  if (colIdx==null || lastMetadata!=l.metadata()) {
    colIdx= new int[colVec.size()];
    expr= new Expression[colVec.size()];
    lastMetadata= l.metadata();
    for(int i= 0; i<colVec.size(); i++) {
      expr[i]= (Expression)exprVec.get(i);
      expr[i].clearValueIndex();
      colIdx[i]= lastMetadata.columnIndex((String)colVec.get(i));
    }
  }

  for(int i= 0; i<l.size(); i++) {
    Row r= l.row(i);
    int h= 0;
    for(h= 0; h<colIdx.length; h++) {
      Column c= r.column(colIdx[h]);
      Expression e= expr[h];
      try {
        // Expressions that are neither numeric nor string are evaluated as predicates.
        if (e.isNumExpression()) {
          c.set(e.toNumExpression().evaluate(new RowAdapter(r, i)));
        } else if (e.isStringExpression()) {
          c.set(e.toStringExpression().evaluate(new RowAdapter(r, i)));
        } else {
          c.set(e.toPredicate().evaluate(new RowAdapter(r, i)));
        }
      } catch(ExprException except) {
      	// Only the latest error is kept, and the failing cell keeps its old value.
      	lastError= except;
      }
    }
  }
  
	return l;
}

}
