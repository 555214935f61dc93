package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.expression.FunctionManager;
import com.vellatra.jdaf.expression.RowAdapter;
import com.vellatra.jdaf.expression.StringExpression;
import com.vellatra.jdaf.pcollection.action.Sort;

import javax.swing.AbstractListModel;

/**
* Ties a RowListListModel to a RowLis with an expression.
* Think of the expression as a template.
*
*
*/
public class RowListListModel extends AbstractListModel {

  RowList rl = null;
  StringExpression expr = null;
  Sort sort = null;


  /**
  * Ties a RowListListModel with an expression to a RowList
  *
  * @param expr is a string expression.
  * @exception Exception if expr has syntactical errors.
  */
  public RowListListModel(RowList rl, String expr) throws Exception {

    this.rl = rl;
    this.expr = new StringExpression(expr, new FunctionManager());
  }


  public void setSortOrder(Sort sort) {
    this.sort = sort;
    // Sorts the shared RowList in place, so every other view of rl sees the new order too.
    sort.execute(rl);
    // Reports a wide removed range so a JList drops what it shows and reads the list again.
    fireIntervalRemoved(this, 0, 99999);
  }


  /**
  * Evaluate the expresion for the specified row
  */
  public Object getElementAt(int row){

    try{
      Row r = rl.row(row);
      // The row index goes in with the row, so the expression can refer to the position as well as
      // the columns.
      return expr.evaluate(new RowAdapter(r, row));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // A failed evaluation shows "<>" and prints the stack trace, so the list does not stop drawing
    // on a bad row.
    return "<>";
  }


  /**
  * Return the number of rows in the associated RowList
  */
  public int getSize(){ return rl.size(); }


  /**
  * Return the associated RowList
  */
  public RowList getRowList(){return rl;}


  /**
  * Return a row from the associated RowList
  */
  public Row getRow(int index) {
    return rl.row(index);
  }
}
