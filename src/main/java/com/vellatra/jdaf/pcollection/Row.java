package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

/**
* <p/>En Row indeholder et række pr kolonne med daset.
* En kolonne indehodler en værdi en type og en null indikator. Kolonnen
* er pakket ind af Column klassen.
* <br/>
*
*/
public class Row extends PCollection {

  RowMetadata rowMeta = null;
  Column[] columns = null;


  /**
   * Leaves rowMeta and columns null, so size, column and copy throw until they are assigned; no
   * init is called here.
   */
  Row() {
    setId(IdFactory.getInstance().getId());
  }


  /**
  * Create a new empty row. A Row is a collection of columns
  * holding named values and their value type.
  *
  * @param rm The column definitions (name of column, data type, null indicator (default true)
  */
  public Row(RowMetadata rm) {
    setId(IdFactory.getInstance().getId());
    init(rm);
  }

  /**
  * Create a new empty row. A Row is a collection of columns
  * holding named values and their value type.
  *
  * @param rm The column definitions (name of column, data type, null indicator (default true)
  */
  public Row(String name, RowMetadata rm) {
    super(name);
    setId(IdFactory.getInstance().getId());
    init(rm);
  }


  /**
  * Return the name of this row
  */
  public String getName() {
    // Falls back to the metadata name when the row has no name of its own, so an unnamed row
    // reports its RowMetadata name.
    if (collectionName == null || collectionName.length() == 0) {
      return rowMeta.getName();
    }
    else {
      return super.getName();
    }
  }


  /**
  * Return the number of columns in this row.
  */
  public int size() {
    return columns.length;
  }


  /**
  * Return the column metadata for this Row.
  * Metadata for a row describes the name and type of each column in the row.
  * All columns has a null indikator added to indicated whether it has a value
  * or not.
  */
  public RowMetadata metadata() {
    return rowMeta;
  }


  /**
  * Return the column metadata for this Row.
  * Metadata for a row describes the name and type of each column in the row.
  * All columns has a null indikator added to indicated whether it has a value
  * or not.
  */
  public RowMetadata getMetadata() {
    return rowMeta;
  }


  /**
  * Return the column for a specific index.
  * The column has got metadata (name andtype) aswell as values.
  * The column index is zero based.
  */
  public Column column(int idx) {

    // With isIgnoreColumnNotExist set, an out-of-range index yields a fresh detached column that
    // writes never reach; otherwise the array access below throws ArrayIndexOutOfBoundsException.
    if (idx < 0 || idx >= columns.length) {
      if (rowMeta.isIgnoreColumnNotExist())
        return new Column(new ColumnMetadata(null, ColumnTypes.DUMMY));
    }

    return columns[idx];
  }


  /**
  * Return the column for a specific column name.
  * The column has got metadata (name andtype) aswell as values.
  */
  public Column column(String name) {

    // A negative index means the name is unknown to the metadata.
    int i = rowMeta.columnIndex(name);

    if (i < 0) {
      if (rowMeta.isIgnoreColumnNotExist()) {
        return new Column(new ColumnMetadata(null, ColumnTypes.DUMMY));
      }
      // Relies on Throw.columnNameNotFound to leave the method; if it ever returned, columns[-1]
      // would throw instead.
      Throw.columnNameNotFound(name);
    }

    return columns[i];
  }


  /**
  * check in column exists
  *
  * @param columnName the name of the column
  *
  * @return true if the row has a column with this name
  */
  public boolean columnExists(String columnName) {
    return rowMeta.columnExist(columnName);
  }

  /**
  * Sets all columns to null.
  */
  public void init() {

    // Goes through column(i), so each column in place is set null and the array stays the same.
    for (int i = 0; i< size(); i++) {
      column(i).setNull();
    }
  }


  public boolean nameExist(String name) {

    return rowMeta.column(name) != null;

  }


  public boolean isRow() {return true;}


  /**
  * Return the columns of this row as a Vector.
  */
  public Vector toVector() {

    Vector v = new Vector(columns.length);
    for (int i=0; i<columns.length; i++) {
      v.add(columns[i]);
    }

    return v;
  }



  /**
  * Return the row as a table listing index, name, datatype and value of each column.
  * Alfanumeric values are enclosed in quotes, null values are represented
  * as an empty string
  */
  public String toString() {

    StringBuffer s = new StringBuffer("");

    int nameLength = 2;
    int datatypeLength = 2;

    // Column widths start at 2 and grow to the longest name and type name, then get 4 spaces of
    // gap. Example: longest name "AMOUNT" (6) gives a name field of 10.
    for (int i=0; rowMeta!=null && i<rowMeta.size(); i++) {
      int len = rowMeta.column(i).getName().length();
      if (len > nameLength) {
        nameLength = len;
      }

      len = rowMeta.column(i).getType().getName().length();
      if (len > datatypeLength) {
        datatypeLength = len;
      }
    }

    int indexLength = 7;

    nameLength += 4;
    datatypeLength += 4;

    s.append(super.toString());
    s.append("\n  ");
    s.append(pad("index", indexLength));
    s.append(pad("name", nameLength));
    s.append(pad("datatype", datatypeLength));
    s.append("value");
    s.append("\n  ");
    String sep = "------------------------------------------------------------------------\n  ";
    s.append(sep);

    // The loop runs to rowMeta.size(), not columns.length; both match as long as init built
    // columns from this same metadata.
    if (columns != null && rowMeta != null) {
      for (int i=0; i<rowMeta.size(); i++) {
        ColumnMetadata cm = columns[i].getMetadata();
        if (cm != null) {
          s.append(pad(new Long(i).toString(), indexLength));
          s.append(pad(cm.getName(), nameLength));
          s.append(pad(cm.getType().getName(), datatypeLength));

          Column c = columns[i];
          // A null value prints nothing after the padded type, so null and an empty string differ
          // only by the quotes on alphanumeric values.
          if (c != null && !c.isNull()) {
            if (!c.isAlfanumeric()) s.append(c.toString());
            else {
              s.append("\"");
              s.append(c.toString());
              s.append("\"");
            }
          }

          s.append("\n  ");
        }
      }
    }
    s.append(sep);

    return s.toString();
  }


  public Properties toProperties() {

    Properties p = new Properties();
    for (int i=0; i<size(); i++) {
      // Null columns and columns that are not getable are left out, so the Properties only hold
      // columns that have a value.
      if (column(i).isNull() || !column(i).isGetable()) continue;
      String name = column(i).getName();
      p.setProperty(name, column(i).toString());
    }

    return p;
  }


  /**
  * Setter en eksisterende kolonne rækken til at indholde col.
  * <br/>BEMÆRK! Den eksisterende kolonne udskiftes.
  */
  public void setColumn(int idx, Column col) {
    // Replaces the column object itself; col is not checked against this row's metadata for index,
    // name or type.
    columns[idx] = col;
  }


  /**
  * Write the row to a print stream
  */
  public void write(PrintStream ps) {
    ps.println(toString());
  }


  /**
  * Create a deep copy of this row including its column values.
  */
  public PCollection copy() {

    // The new row shares rowMeta, and its columns start as fresh Column objects that are then
    // replaced with copies, so the values are separate from this row.
    Row r = new Row(collectionName, rowMeta);

    for (int i = 0; i<columns.length; i++) {
      r.columns[i] = (Column)columns[i].copy();
    }

    return r;
  }


  /**
  * Copy values by index
  */
  public void copyValues(Row row) {

    // Copies by position and assumes row has at least as many columns as this row, or the array
    // access throws.
    for (int i=0; i<columns.length; i++) {
      columns[i].copyValue(row.columns[i]);
    }
  }


  /**
  * Copy values by column names
  *
  * @param fromRow the row to copy from
  */
  public void copyValuesByColumnNames(Row fromRow) {

    RowMetadata fromRM = fromRow.getMetadata();
    for (int from = 0; from < fromRM.size(); from++) {
      // Unmatched names are skipped, so columns of this row that fromRow lacks keep their current
      // values.
      int to = rowMeta.columnIndex(fromRM.column(from).getName());
      if (to >= 0) {
        columns[to].copyValue(fromRow.columns[from]);
      }
    }
  }

  /**
  * Copy the non null values of the source row to this row.
  *
  * @param fromRow the row to copy from
  */
  public void copyValuesByColumnNamesIfNotNull(Row fromRow) {

    RowMetadata fromRM = fromRow.getMetadata();
    int to;

    for (int from = 0; from < fromRM.size(); from++) {
      // A null source value never overwrites the target, so existing values survive where fromRow
      // is null.
      if(!fromRow.columns[from].isNull()){
        to = rowMeta.columnIndex(fromRM.column(from).getName());
        if (to >= 0) {
          columns[to].copyValue(fromRow.columns[from]);
        }
      }
    }
  }

  /**
  * Copy the values of from to this row.
  *
  * @param from
  */
  public void copyValuesFrom(int from[], Row fromRow) {

    // from[i] is the source index for target column i; from must be no longer than this row's
    // columns.
    for (int i=0; i<from.length; i++) {
      columns[i].copyValue(fromRow.columns[from[i]]);
    }
  }


  /**
  * Copy the values of this row to the row to.
  *
  * @param to
  */
  public void copyValuesTo(int to[], Row toRow) {

    for (int i=0; i<to.length; i++) {
      toRow.columns[to[i]].copyValue(columns[i]);
    }
  }


  /**
  * Copy the values of from to the row to.
  *
  * @param to
  */
  public void copyValues(int to[], int from[], Row fromRow) {

    // to and from are paired by position, so from must be at least as long as to.
    for (int i=0; i<to.length; i++) {
      columns[to[i]].copyValue(fromRow.columns[from[i]]);
    }
  }

  /*---------- implementation -----------------------*/

  private String pad(String s, int len) {

    // Trims first, so surrounding blanks do not count toward the width; longer strings are never
    // cut.
    s = s.trim();
    while (s.length() < len) {
      s = s + " ";
    }

    return s;
  }


  private void init(RowMetadata rm) {

    if (rm == null) {
      // Relies on Throw.rowMetadataIsNull to leave the method; otherwise rm.size() throws
      // NullPointerException.
      Throw.rowMetadataIsNull();
    }

    rowMeta = rm;
    int nc = rm.size();
    columns = new Column[nc];
    for (int i = 0; i < nc; i++) {
      // One Column per metadata entry, in metadata order, so column i always matches
      // rowMeta.column(i) after this.
      columns[i] = new Column(rm.column(i));
    }
  }


  private void throwUndefinedColumn(String name) {
    throw new RuntimeException("Row " + rowMeta.getName() + " has no specific " + name + " column.");
  }


  /**
  * Return true if this Row contains equal data with o.
  */
  public boolean equals(Object o) {
    if (!(o instanceof Row)) {
      return false;
    }

    Row r = (Row) o;

    // Compares column by column by position only; metadata and names are not compared, and equals
    // is overridden without a matching hashCode.
    if (columns.length != r.columns.length) {
      return false;
    }

    for (int i = 0; i < columns.length; i++) {
      if (!columns[i].equals(r.columns[i])) {
        return false;
      }
    }

    return true;
  }


  /**
  * Return true if this Row contains equal data with o.
  */
  public boolean equalsByColumnNames(Object o) {
    if (!(o instanceof Row)) {
      return false;
    }

    Row fromRow = (Row) o;
    int from;

    for (int to = 0; to < rowMeta.size(); to++) {
      String colName = rowMeta.column(to).getName();
      // These bookkeeping columns are left out, so rows that differ only in status, id or
      // last-update user and stamp count as equal.
      if(colName.equals("STATUS_KODE") || colName.equals("UNIK_ID") || colName.equals("ROW_OPDAT_USER_ID") || colName.equals("ROW_OPDAT_STMP")) {
        continue;
      }
      from=fromRow.getMetadata().columnIndex(colName);
      // Columns missing from fromRow are skipped, so this is one-sided; extra columns in fromRow
      // are never looked at.
      if (from >= 0 ) {
        if (!columns[to].equals(fromRow.columns[from])) {
          return false;
        }
      }
    }

    return true;
  }



  /**
  * Marks every column whose object value is null as indicated null.
  */
  public void setIndicatedNulls() {

    int s = rowMeta.size();
    for (int i=0; i<s; i++) {
      Column col = columns[i];
      // The indicated-null flag set here is undone by clearIndicatedNulls, which turns flagged
      // columns back into real nulls.
      if (col.toObject() == null) {
        col.setIndicatedNull();
      }
    }
  }


  /**
  * Sets every column marked as indicated null to null.
  */
  public void clearIndicatedNulls() {

    int s = rowMeta.size();
    for (int i=0; i<s; i++) {
      Column col = columns[i];
      if (col.isIndicatedNull()) {
        col.setNull();
      }
    }
  }


  /*---------------- static Row functions ---------------- */

  /**
  * Create a two row template for an "outer join" of two Row.
  * Join columns are recognized by name.
  *
  * @return the composed result row.
  */
  public static Row compose(Row row1, Row row2) {
    RowMetadata rm = RowMetadata.compose(row1.getMetadata(), row2.getMetadata());

    return compose(rm, row1, row2);
  }


  /**
  * Compose two Row objects.
  *
  * @return the composed result row.
  */
  public static Row compose(RowMetadata rowMetadata, Row row1, Row row2) {
    // row2 is copied last, so on a shared column name its value wins over row1's.
    Row result = rowMetadata.createRow();

    if (row1!=null) {
      result.copyValuesByColumnNames(row1);
    }

    if (row2!=null) {
      result.copyValuesByColumnNames(row2);
    }
    return result;
  }


    /**
    * Remove one column from a row.
    *
    * @param row a specified row
    * @param columnName a column name
    * @return a row with a column (is columnName) removed, if found otherwise a copy of row.
    */
    public static Row removeColumn(Row row, String columnName) {

    // columnExists runs before the null check, so a null columnName reaches the metadata lookup
    // first.
    if(!row.columnExists(columnName) || columnName == null){
      return row.copy().toRow();
    }

    RowMetadata rm = row.getMetadata();
    ColumnMetadata[] cm = rm.getColumnMetadata();
    RowMetadata rm2 = new RowMetadata(rm.getName(), 0);
    for(int i = 0; i < cm.length; i++){
      // The match ignores case, so every column whose name equals columnName in any case is
      // dropped.
      if(!columnName.equalsIgnoreCase(cm[i].getName()))
      rm2.add(cm[i]);
    }

    // Passing null for row2 copies by name only from row, dropping the removed column's value.
    return compose(rm2, row, null);
  }

}
