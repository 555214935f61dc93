/*
 * Splits rows into named RowLists inside a new PComposite according to the value of one column.
 * Each configured group is either an exact value, with a null max, or a half-open range from min
 * to max, kept in the parallel minVec and maxVec. A row is tested against the groups in order and
 * joins every match, or only the first when disjunctive is set. With addAllDistinctValues the
 * configured groups are dropped at the start of each run and an exact-value group is appended for
 * every value not yet seen. Composites are rebuilt member by member, and a lone Row is wrapped in
 * a one-row list.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import java.util.Vector;

/**
 * Action that groups data, (unsorted). Creates a PComposite object.<p>
 * Naming convention for groups:<br>
 * nn-mm = min-inclusive and max-exclusive in the range nn-mm<br>
 * min-null = value must match min exactly<br>
 * all = all distinct values like min-null<br>
 */

public class Group extends Action
{
  /**
   * Column offset; a negative value means it is still to be looked up by groupName at the next
   * run.
   */
  protected int groupIdx;
  protected String groupName;
  protected boolean addAll = false;
  protected boolean disjunctive = false;

  /**
   * minVec and maxVec are parallel, and a null in maxVec marks an exact-value group.
   */
  protected Vector minVec = new Vector();
  protected Vector maxVec = new Vector();


  public Group()
  {
    clear();
  }

  public Group(Action actionBefore)
  {
    super(actionBefore);
    clear();
  }

  public void clear()
  {
    groupIdx = -1;
    groupName = "";
    addAll = false;
    disjunctive = false;
    minVec.clear();
    maxVec.clear();
  }

  /**
   * Must a row only be matched to one group at specified groups overlap
   * @param disjunctive Set to true if a row can not be added to multiple groups
   */
  public void setDisjunctive(boolean disjunctive)
  {
    this.disjunctive = disjunctive;
  }

  /**
   * Set column that groupping is based on
   * @param name Name of column
   */
  public void setColumn(String name)
  {
    groupIdx = -1;
    groupName = name;
  }

  /**
   * Set column that groupping is based on
   * @param idx Offset of column
   */
  public void setColumn(int idx)
  {
    groupIdx = idx;
    groupName = "";
  }

  private void addGroup(Object min, Object max)
  {
    minVec.add(min);
    maxVec.add(max);
  }

  private void addGroup(Column min, Column max)
  {
    Column c1 = null;
    Column c2 = null;

    // Non-integral numeric bounds are replaced by a column built from their double value, so every
    // fractional bound is stored the same way.
    if (min.isNumeric() && !min.isIntegral())
      c1 = new Column(min.toDouble());
    else
      c1 = min;

    if (max != null && max.isNumeric() && !max.isIntegral())
      c2 = new Column(max.toDouble());
    else
      c2 = max;

    addGroup((Object)c1,(Object)c2);
  }

  private void addGroup(Object value)
  {
    addGroup(value,null);
  }

  public void addGroup(String min, String max)
  {
    Column c1 = new Column(min);
    Column c2 = new Column(max);
    addGroup(c1, c2);
  }

  public void addGroup(String value)
  {
    Column c = new Column(value);
    addGroup(c, null);
  }

  public void addGroup(long min, long max)
  {
    Column c1 = new Column(min);
    Column c2 = new Column(max);
    addGroup(c1, c2);
  }

  public void addGroup(long value)
  {
    Column c = new Column(value);
    addGroup(c, null);
  }

  public void addGroup(double min, double max)
  {
    // Bounds are rounded to three decimals, e.g. 1.23456 becomes Math.round(1234.56) / 1000 =
    // 1.235.
    min = Math.round(min * 1000d) / 1000d;
    max = Math.round(max * 1000d) / 1000d;
    Column c1 = new Column(min);
    Column c2 = new Column(max);
    addGroup(c1, c2);
  }

  public void addGroup(double value)
  {
    Column c = new Column(value);
    addGroup(c, null);
  }

  public void addGroup(boolean minMax)
  {
    Column c = new Column(minMax);
    addGroup(c, null);
  }

  /**
   * Group must contain all distinct values
   */
  public void addAllDistinctValues()
  {
    this.addAll = true;
  }

  protected PCollection doAction(PComposite c)
  {
     PComposite c2 = new PComposite(c.getName());
     c2.setColumnName(c.getColumnName());
     c2.setGroupColumn(c.getGroupColumn());

     for (int i = 0; i < c.size(); i++)
      c2.add(doAction(c.get(i)));

    return c2;
  }

  protected PCollection doAction(Row r)
  {
     RowList l = new RowList(r.getName(),r.metadata());
     l.setGroupColumn(r.getGroupColumn());
     l.add(r);
     return doAction(l);
  }

  protected PCollection doAction(RowList l)
  {
    // Distinct-value groups are rebuilt for each list, so groups from an earlier run or added by
    // the caller are discarded.
    if (addAll)
    {
      minVec.clear();
      maxVec.clear();
    }

    PComposite comp = new PComposite(l.getName());
    comp.setGroupColumn(l.getGroupColumn());

    RowMetadata rm = l.metadata();

    // Once resolved, the index is kept, so later lists are read at the same offset even if their
    // metadata differs.
    if (groupIdx < 0)
      groupIdx = rm.columnIndex(groupName);
    else
      groupName = rm.column(groupIdx).getName();

    comp.setColumnName(groupName);

    //initialize result list
    for (int i = 0; i < minVec.size(); i++)
    {
      // Exact groups are named by the min text, range groups by min and max joined with a hyphen.
      String name;
      if (maxVec.get(i) == null)
        name = ((Column)minVec.get(i)).toString();
      else
        name = ((Column)minVec.get(i)).toString() + "-" +  ((Column)maxVec.get(i)).toString();
      RowList group = new RowList(name, rm);
      comp.add(group);
    }

    for (int k = 0; k < l.size(); k++)
    {
      Row r = l.row(k);

      Column c = r.column(groupIdx);
      boolean rowAdded = false;
      // With disjunctive set, the loop ends after the first matching group, so overlapping groups
      // receive the row only once.
      for (int h = 0; h < minVec.size() && (!disjunctive || !rowAdded); h++)
       {
         Column current_min = (Column)minVec.get(h);
         Column current_max = (Column)maxVec.get(h);

         if (current_max == null)
         {
           if (c.compare(current_min) == 0)
           {
             comp.get(h).toRowList().add(r);
             // Only exact-value groups record the matched value as their group column.
             comp.get(h).toRowList().setGroupColumn(c);
             rowAdded = true;
           }
         }
         else
         if (c.compare(current_min) >= 0 && c.compare(current_max) < 0)
         {
           // The range test is min inclusive and max exclusive, e.g. min 10 and max 20 take 10 and
           // 19.5 but not 20.
           comp.get(h).toRowList().add(r);
           rowAdded = true;
         }
       }

      if (addAll && !rowAdded)
      {
        // The new value is appended to minVec, so later rows with the same value match it in the
        // loop above and get no second group.
        addGroup(c);
        RowList g = new RowList(c.toString(), rm);
        g.setGroupColumn(c);
        comp.add(g);
        g.add(r);
      }
    }

    return comp;
  }

  //test frame work
  public static void main(String argv[])
  {

    // Seven rows with IDs 1, 1, 2, 2, 3, 3, 3 are grouped by every distinct ID, giving three lists
    // of 2, 2 and 3 rows.
    ColumnMetadata cm[] = {new ColumnMetadata("ID",ColumnTypes.INT), new ColumnMetadata("NAME",ColumnTypes.STRING)};
    RowMetadata rm = new RowMetadata("MYMETA",cm);

    RowList rl = rm.createRowList();

    Group.setValues(rl.createRow(),1,"Hej11!");
    Group.setValues(rl.createRow(),1,"Hej12!");
    Group.setValues(rl.createRow(),2,"Hej21!");
    Group.setValues(rl.createRow(),2,"Hej22!");
    Group.setValues(rl.createRow(),3,"Hej31!");
    Group.setValues(rl.createRow(),3,"Hej32!");
    Group.setValues(rl.createRow(),3,"Hej33!");

    Group g = new Group();
    g.setColumn("ID");
    g.addAllDistinctValues();

    System.out.println("Input = " + rl);
    PComposite result = (PComposite)g.execute(rl);
    System.out.println("Result = " + result);

    int s = result.size();
    for (int i = 0; i < s; i ++)
    {
       RowList l = result.get(i).toRowList();
       System.out.println("List # " + i + " har " + l.size() + " rows");
    }
  }

  private static void setValues(Row r, int id, String name)
  {
    // Column 0 is ID and column 1 is NAME, as declared in the metadata above.
    r.column(0).set(id);
    r.column(1).set(name);
  }

}
