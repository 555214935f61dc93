package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.pcollection.action.PredicateSelectRows;

import java.io.PrintStream;
import java.util.Vector;

/**
* A RowList is a list of rows.
*
*
*/
public class RowList extends PCollection {

  private Vector vec=null;
  private RowMetadata rowMeta=null;


  private void internalInit () {

    vec = new Vector();
    setId(IdFactory.getInstance().getId());
  }

  /**
  * Create a new empty RowList.
  * A RowList has a metadata definition for all rows.
  * All rows must have the same metadata defined by this metadata
  * on order to be compatible.
  *
  * @param rm metadata for all rows in this list.
  */
  public RowList(RowMetadata rm) {

    if (rm == null) {
      Throw.rowMetadataIsNull();
    }
    internalInit();
    rowMeta = rm;
  }


  /**
  * Create a new empty RowList.
  * A RowList has a metadata definition for all rows.
  * All rows must have the same metadata defined by this metadata
  * on order to be compatible.
  *
  * @param rm metadata for all rows in this list.
  */
  public RowList(String name, RowMetadata rm) {

    super(name);

    if (rm == null) {
      Throw.rowMetadataIsNull();
    }
    internalInit();
    rowMeta = rm;
  }


  /**
  * Add a row to this list.
  *
  * @param r row to add
  */
  public void add(Row r) {
    // A null row skips the metadata check and is stored as is, so row(i) can return null.
    if (r!=null && !rowMeta.equals(r.metadata())) {
        Throw.wrongRowMetadata();
    } else {
      vec.add(r);
    }
  }


  /**
  * Add a rowlist to this list. The rowlist must have the same metadata
  * as this list.
  *
  * @param rl rowlist to add
  */
  public void add(RowList rl) {
    // Each row goes through add(Row) again, so each one is checked against this list's metadata as
    // well.
    if (rowMeta.equals(rl.metadata())) {
      for (int i=0; i<rl.size(); i++) {
        add(rl.row(i));
      }
    } else {
      Throw.wrongRowMetadata();
    }
  }


  public void remove (int idx) {

    // Indexes past the end are ignored; a negative index still throws from Vector.remove.
    if (idx < vec.size()) {
      vec.remove(idx);
    }
  }


  public void remove (int fromIdx, int toIdx) {

    // Removes at fromIdx again and again, since later rows shift down. Example: removing 2..4
    // takes out three rows, all at index 2.
    for (int i=fromIdx; i<=toIdx; i++) {
      if (fromIdx < vec.size()) vec.remove(fromIdx);
    }
  }


  public void removeAll () {
    vec.clear();
  }


  /**
  * Removes all rows from this list
  */
  public void init() {
    vec.clear();
  }


  /**
  * Create a new empty row and add it to this list.
  * The new row has the same metadata as this list.
  *
  * @return the newly created row
  */
  public Row createRow() {
    Row r = rowMeta.createRow();
    // The row is added to the list before it is returned, so callers fill in a row that is already
    // in the list.
    add(r);

    return r;
  }


  public void set(int idx, Row r) {
    if (rowMeta.equals(r.metadata())) {
      vec.set(idx, r);
    } else {
      Throw.wrongRowMetadata();
    }

  }


  public Row row(String expression) {

    try {
      // Any parse or evaluation error is caught and treated as no match, so null means either no
      // row or a bad expression.
      PredicateSelectRows select = new PredicateSelectRows(new Predicate(expression));
      RowList result = select.execute(this).toRowList();
      if (result != null && result.size() > 0) {return result.row(0);}
      else return null;
    }
    catch (Exception e) {
      return null;
    }
  }


  /**
  * Get the specified row
  */
  public Row row(int idx) {
    return (Row) vec.get(idx);
  }

  public int indexOf(Row row){
    return vec.indexOf(row);
  }


  /**
  * Get the number of rows in this list
  */
  public int size() {
    return vec.size();
  }


  /**
  * Return true if the row list is empty
  */
  public boolean empty() {
    return size() == 0;
  }


  /**
  * Get the metadata of this row set
  *
  * @return metadata of all rows in this list
  */
  public RowMetadata metadata() {
    return rowMeta;
  }


  /**
  * Get the name of this row list. If the name of this RowList is not set
  * then the name of the RowMetaData is used.
  *
  * @return name of this list
  */

  public String getName() {
    if (collectionName == null || collectionName.length() == 0) {
      return rowMeta.getName();
    }
    else {
      return super.getName();
    }
  }

  /**
  * Get the metadata of this row set
  *
  * @return metadata of all rows in this list
  */
  public RowMetadata getMetadata() {
    return rowMeta;
  }


  /**
  * Return true
  */
  public boolean isRowList() {return true;}

  /**
  * Return a copy of the internal storage vector
  */
  public Vector toVector() { return (Vector)vec.clone(); }


  /**
  * Return this rowlist as a string.
  */
  public String toString(){

    StringBuffer s = new StringBuffer("");
    s.append(super.toString());
    for (int i=0; i<size(); i++) {
      s.append(row(i).toString());
      s.append("\n");
    }

    s.append("End RowList");
    s.append("\n");

    return s.toString();
  }


  /**
  * Write the rowlist to the given print stream
  */
  public void write(PrintStream ps){

    ps.println(super.toString());
    for (int i=0; i<size(); i++) {
      ps.println(row(i));
    }
  }


  /**
  * Return a copy of the rowlist with deep copy of each row.
  */
  public PCollection copy() {

    // Each row is copied in full, so changing a copied row never touches this list.
    RowList rl = new RowList(collectionName, rowMeta);
    for (int i=0; i<size(); i++) {
      rl.add(row(i).copy().toRow());
    }

    return rl;
  }


  /**
  * Return a copy of the rowlist with references to the same rows.
  */
  public RowList shallowCopy() {

    RowList rl = new RowList(collectionName, rowMeta);
    for (int i=0; i<size(); i++) {
        rl.add(row(i));
    }

    return rl;
  }

  public void invert(){
    Vector tmp_vec = new Vector();
    int l = vec.size();
    for(int i = 0; i < l; i++){
      // Builds a reversed Vector and swaps it in; a Vector taken earlier by toVector keeps the old
      // order.
      tmp_vec.add(vec.get((l-i)-1));
    }
    vec = tmp_vec;
  }
}
