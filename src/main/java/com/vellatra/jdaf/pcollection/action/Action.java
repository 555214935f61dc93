package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

import java.io.Serializable;

/**
 * Base class for actions on a <b>Row</b>, <b>RowList</b> or <b>PComposite</b>, optionally executed after another action
 */
public abstract class Action implements Serializable
{
  private Action actionBefore;

  public Action()
  {
    this.actionBefore = null;
  }

  public Action(Action actionBefore)
  {
    this.actionBefore = actionBefore;
  }

  public void setActionBefore(Action actionBefore)
  {
    this.actionBefore = actionBefore;
  }

  public Action getActionBefore()
  {
    return this.actionBefore;
  }

  /**
   * Runs the chain before this action first, so the innermost actionBefore sees the original
   * collection and each later action gets its predecessor's result.
   */
  public PCollection execute(PCollection c)
   {
    if (this.actionBefore == null)
      return doAction(c);
    else
      return doAction(this.actionBefore.execute(c));
   }

  /**
   * Dispatches to the doAction method matching the type of the collection
   * @param c PCollection
   * @return result of the action, null if c is null or of unknown type
   */
  protected PCollection doAction(PCollection c)
   {
    // A null input, for example a null result from an earlier action in the chain, gives null
    // rather than throwing.
    if (c == null) return null;

    if (c.isRow())
        return doAction(c.toRow());
    else
     if (c.isRowList())
         return doAction(c.toRowList());
     else
       if (c.isPComposite())
          return doAction(c.toPComposite());

     // A collection that is none of Row, RowList or PComposite falls through to here and yields
     // null.
     return null;
   }

  /**
   * Builds a new composite keeping name and column name, and applies the action to each child
   * through the type dispatch, so nested composites recurse.
   */
  protected PCollection doAction(PComposite c)
   {
     PComposite c2 = new PComposite(c.getName());
     c2.setColumnName(c.getColumnName());

     for (int i = 0; i < c.size(); i++)
      c2.add(doAction(c.get(i)));

    return c2;
   }

  protected abstract PCollection doAction(RowList rl);
  protected abstract PCollection doAction(Row row);
 }
