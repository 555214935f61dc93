/*
 * Tallies composites, row lists, rows and column cells while passing each collection through
 * unchanged. Totals accumulate across every execute call on the same instance, since nothing here
 * resets them.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

/**
   Handler for calculation of "count" in a RowList or PComposite,
   that counts rows and columns for the given collection.
 */
public class Count extends Action
{
  private int pcompositeCount = 0;
  private int rowlistCount  = 0;
  private int rowCount = 0;
  private int columnCount = 0;

  public Count()
  {
  }

  public Count(Action actionBefore)
  {
    super(actionBefore);
  }

  protected PCollection doAction(Row r)
  {
    if (r != null)
    {
      this.rowCount++;
      this.columnCount += r.size();
    }
    return r;
  }

  protected PCollection doAction(RowList l)
  {
    if (l != null)
    {
      this.rowlistCount++;
      this.rowCount += l.size();
      // Cells of a list are rows times metadata width, e.g. 4 rows of 3 columns add 12.
      this.columnCount += l.size() * l.getMetadata().size();
    }
    return l;
  }

  protected PCollection doAction(PComposite c)
  {
    if (c != null)
    {
      this.pcompositeCount++;
      // Each non-null member goes through the base dispatch, so nested composites, lists and rows
      // are all counted.
      for (int i = 0; i < c.size(); i++)
        if (c.get(i) != null)
          doAction(c.get(i));
    }
    return c;
  }


  public int getColumnCount()
  {
    return this.columnCount;
  }

  public int getPCompositeCount()
  {
    return this.pcompositeCount;
  }

  public int getRowCount()
  {
    return this.rowCount;
  }

  public int getRowListCount()
  {
    return this.rowlistCount;
  }

}
