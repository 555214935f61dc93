/*
 * Filters a RowList into a new list built from the same metadata, keeping the rows for which the
 * predicate evaluates to true. A single Row is first wrapped in a one-row list.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.expression.RowAdapter;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

/**
 * Returns all rows matching the supplied predicate
 */
public class PredicateSelectRows extends Action
{
  protected Predicate pred = null;
  protected ExprException lastError = null;


  public PredicateSelectRows()
  {
    clear();
  }

  public PredicateSelectRows(Predicate predicate)
  {
    clear();
    setPredicate(predicate);
  }

  public PredicateSelectRows(Action actionBefore)
  {
    super(actionBefore);
    clear();
  }

  public PredicateSelectRows(Action actionBefore, Predicate predicate)
  {
    super(actionBefore);
    clear();
    setPredicate(predicate);
    
  }

  public void clear()
  {
    pred = null;
  }

  /**
   * Sets the predicate that selects rows
   * @param predicate Predicate
   */
  public void setPredicate(Predicate predicate)
  {
    this.pred = predicate;
  }

  /**
   * Gives the last exception that has occured during execution
   * @return ExprException
   */
  public ExprException getLastError()
  {
    return lastError;
  }

  protected PCollection doAction(Row r)
  {
    RowList l = new RowList(r.getName(),r.metadata());
    l.add(r);
    return doAction(l);
  }

  protected PCollection doAction(RowList l)
  {
    // A predicate must have been set, since clear() and the constructors without one leave none;
    // its value index is cleared at the start of every run.
    pred.clearValueIndex();
    RowList rl = l.metadata().createRowList(l.getName());

    for (int k = 0; k < l.size(); k++)
    {
      Row r = l.row(k);
      try
      {
         // Rows are numbered from 1 for the adapter, so the first row is passed as 1.
         if (pred.evaluate(new RowAdapter(r, k + 1)))
           rl.add(r);
      } catch (ExprException e)
      {
        // A failing row is left out and its error kept, while later rows are still evaluated;
        // lastError is never reset.
        this.lastError = e;
      }
    }
    return rl;
  }
}
