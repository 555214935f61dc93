/*
 * Adapts a RowList to a Swing table model: reads convert each column to a Boolean, Long or String,
 * and writes pick a Column setter from the value's runtime class. A per-cell editability grid is
 * sized from the list at construction and grown on demand. When only selected rows are shown,
 * every displayed row index goes through translateRow, which counts only rows whose indicator
 * column is true. A Sort set here reorders the list at once and again after each edit, followed by
 * a rows-deleted event so views re-read.
 */
package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.pcollection.action.Sort;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
* Ties the RowListTableModel to a RowLis.
*
*
*/
public class RowListTableModel extends AbstractTableModel {

  RowList rl = null;
  Vector header = null;
  Sort sort = null;
  boolean showOnlySelected = false;
  int indicatorColumn = 0;
  /**
   * Indexed by list row, then column; rows added to the list after construction fall outside it
   * until setEditable grows it.
   */
  boolean isEditable[][] = null;

  public RowListTableModel(RowList rl) {
    this.rl = rl;
    init();
  }


  public RowListTableModel(RowList rl, Vector header) {
    this.rl = rl;
    this.header = header;
    init();
  }


  private void init () {
    isEditable = new boolean[rl.size()][rl.getMetadata().size()];
    for (int r=0; r<rl.size(); r++) {
      for (int c=0; c<rl.getMetadata().size(); c++) {
        isEditable[r][c] = true;
      }
    }
  }


  public void setSortOrder(Sort sort) {
    this.sort = sort;
    sort.execute(rl);
    // The rows-deleted event covers 0 to 99999 so views drop and re-read all rows after sorting.
    fireTableRowsDeleted(0, 99999);
  }


  public void showOnlySelectedRows(boolean showSel, int indicatorCol) {
    showOnlySelected = showSel;
    indicatorColumn = indicatorCol;
  }


  public Object getValueAt(int row, int col){
    row = translateRow(row);
    Row r = rl.row(row);
    if(r != null){
      Column column = rl.row(row).column(col);
      if (column != null) {
        // Null columns become false, 0 or an empty string, so a present column never yields null
        // to the view.
        if ( column.isBoolean() ) {
          if (column.isNull())
            return new Boolean(false);
          else
            return new Boolean(column.toBoolean());
        } else if ( column.isIntegral() ) {
          if (column.isNull()) {
            return new Long(0);
          } else {
            return new Long(column.toLong());
          }
        } else {
          if (column.isNull()) {
            return new String("");
          } else {
            return new String(column.toString());
          }
        }
      }
    }
    return null;
  }


  public void setValueAt(Object value, int row, int col){

    row = translateRow(row);
    Column column = rl.row(row).column(col);

    if (value == null) {
      System.out.println("value er null r/k : "+row+" "+col);
      return;
    }

    // Any value that is not a Double, Integer, Long or Boolean is cast to String.
    if ( value instanceof Double) {
      column.set(((Double)value).doubleValue());
    } else if ( value instanceof Integer) {
      column.set(((Integer)value).intValue());
    } else if ( value instanceof Long) {
      column.set(((Long)value).longValue());
    } else if ( value instanceof Boolean ) {
      column.set(((Boolean)value).booleanValue());
    } else {
      column.set(((String)value).toString());
    }

    fireTableCellUpdated(row, col);
    // After an edit the list is re-sorted, since the edited value may change the row's position.
    if (sort != null) {
      sort.execute(rl);
      fireTableRowsDeleted(0, 999);
    }
  }


  public String getColumnName(int idx){

    // A supplied header replaces metadata names and needs an entry for every column index asked
    // for.
    if (header == null) {
      return rl.getMetadata().column(idx).getName();
    } else {
      return (String)header.get(idx);
    }
  }


  public int getRowCount(){
    // Rescans the whole list on every call, counting rows whose indicator column is true.
    if (showOnlySelected){
      int n = 0;
      for (int i=0; i<rl.size(); i++) {
        if (rl.row(i).column(indicatorColumn).toBoolean()) {n++;}
      }
      return n;
    } else {
      return rl.size();
    }
  }


  public int getColumnCount(){ return rl.getMetadata().size();}


  public boolean isCellEditable(int row, int col) {
    row = translateRow(row);
    // Cells outside the grid count as editable.
    if (row < isEditable.length && col < isEditable[row].length) {
      return isEditable[row][col];
    }
    return true;
  }


  /**
  * Set whether a cell is editable. The row index is translated when only
  * selected rows are shown.
  *
  * @param row the displayed row index
  * @param col the column index
  * @param value true if the cell is editable
  */
  public void setEditable(int row, int col, boolean value) {
    row = translateRow(row);
    // Example: a 3-row grid and a 5-row list with row 4 gives a 5-row grid; the copied rows keep
    // their flags and rows 3 and 4 start all true.
    if (row >= isEditable.length) {
      boolean[][] grown = new boolean[Math.max(row + 1, rl.size())][];
      System.arraycopy(isEditable, 0, grown, 0, isEditable.length);
      for (int r = isEditable.length; r < grown.length; r++) {
        grown[r] = new boolean[rl.getMetadata().size()];
        Arrays.fill(grown[r], true);
      }
      isEditable = grown;
    }
    isEditable[row][col] = value;
  }


  public Class getColumnClass(int col) {

    // The class comes from row 0's value; with no shown rows or a null value the default class is used.
    if (getRowCount() == 0) {
      return super.getColumnClass(col);
    }
    Object value = getValueAt(0, col);
    return value == null ? super.getColumnClass(col) : value.getClass();
  }


  private int translateRow(int row) {

    if (showOnlySelected) {
      int n = -1;
      int i = 0;
      // Example: indicators false, true, true and row 1: i=1 makes n=0, i=2 makes n=1 and breaks,
      // so list index 2 is returned.
      for (i=0; i<rl.size() && n<row; i++) {
        if (rl.row(i).column(indicatorColumn).toBoolean()) {
          n++;
          // The break stops the loop increment from moving i past the matching row.
          if (n == row) break;
        }
      }
      if (n==row) {
        return i;
      } else {
        return -1;
      }
    } else {
      return row;
    }
  }
}
