package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.expression.RowAdapter;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;

import java.util.Vector;

/**
 * Action that groups data, (unsorted). Creates a PComposite object.<p>
 */

public class PredicateGroup extends Action
{

  protected Vector groupVec = new Vector();
  protected Vector nameVec = new Vector();
  /**
   * The arrays are filled from the vectors on first use and reset to null whenever a group is
   * added.
   */
  protected Predicate[] group = null;
  protected String[] name = null;

  protected boolean disjunctive = false;
  protected ExprException lastError = null;

  public PredicateGroup()
  {
    clear();
  }

  public PredicateGroup(Action actionBefore)
  {
    super(actionBefore);
    clear();
  }

  public void clear()
  {
    groupVec.clear();
    nameVec.clear();
    group = null;
    name = null;
    disjunctive = false;
  }

  /**
   * Must a row only be matched to one group at specified groups overlap
   *
   * @param disjunctive true = a row can only be added to one group
   */
  public void setDisjunctive(boolean disjunctive)
  {
    this.disjunctive = disjunctive;
  }

  /*
   * Adds a predicate to a group, the group gets an empty name
   * @param pred Predicate to match group
   */
  public void addGroup(Predicate pred)
  {
    groupVec.add(pred);
    nameVec.add("");
    group = null;
    name = null;
  }

  /**
   * Adds a predicate to a group
   *
   * @param nameStr Name of group
   * @param pred Predicate to match group
   */
  public void addGroup(String nameStr, Predicate pred)
  {
    groupVec.add(pred);
    nameVec.add(nameStr);
    group = null;
    name = null;
  }

  /**
   * Gives the last exception that has occured during execution
   *
   * @return ExprException
   */
  public ExprException getLastError()
  {
    return lastError;
  }

  protected PCollection doAction(Row r)
  {
    RowList l = new RowList(r.getName(), r.metadata());
    l.add(r);
    return doAction(l);
  }

  protected PCollection doAction(RowList l)
  {
    if (group == null)
    {
      group = new Predicate[groupVec.size()];
      name = new String[groupVec.size()];
      for (int i = 0; i < groupVec.size(); i++)
      {
        group[i] = (Predicate)groupVec.get(i);
        // Value indexes are cleared only when the arrays are rebuilt, not before each execution.
        group[i].clearValueIndex();
        name[i] = (String)nameVec.get(i);
      }

    }

    PComposite comp = new PComposite(l.getName());
    RowMetadata rm = l.metadata();

    //initialize result list
    for (int i = 0; i < group.length; i++)
    {
      // One result list per predicate is made up front, so groups that match nothing still show up
      // empty and in added order.
      RowList group = new RowList(name[i], rm);
      comp.add(group);
    }

    for (int k = 0; k < l.size(); k++)
    {
      Row r = l.row(k);
      boolean rowAdded = false;

      // In disjunctive mode a row goes only to the first matching predicate.
      for (int h = 0; h < group.length && (!disjunctive || !rowAdded); h++)
      {
        try
        {
          // Here the row position passed is zero-based, while PredicateSelectRows passes k + 1.
          if (group[h].evaluate(new RowAdapter(r, k)))
          {
            comp.get(h).toRowList().add(r);
            rowAdded = true;
          }
        } catch (ExprException e)
        {
          // A predicate that fails keeps the row out of that group, and only the last error is
          // kept.
          lastError = e;
        }

      }
    }

    return comp;
  }

}
